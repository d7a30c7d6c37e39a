public final class FrameCycle {
    // the frame of a run of frames for the time that is left of a life
    public static int compute(int value, int max, int range) {
        return GraphicsUtil.scale(value, max, range);
    }
}
