import java.util.Random;

// numbers for the games; the image loading and scaling are GraphicsUtil's
public final class MathUtil extends GraphicsUtil {
    private static final Random generator = new Random();
    // sin of 0..90 degrees, x256
    private static final short[] SINES = {
        0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75, 79, 83,
        88, 92, 96, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 139, 143, 147, 150, 154, 158, 161,
        165, 168, 171, 175, 178, 181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219,
        222, 224, 226, 228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251,
        252, 253, 254, 254, 255, 255, 255, 256, 256, 256, 256 };

    // a random int in [0, n)
    public static int random(int n) {
        // Masking the sign bit keeps the result in [0, n); n must be positive, since % 0 throws.
        return (generator.nextInt() & 0x7fffffff) % n;
    }

    // a random int in [-n, n]
    public static int nextRandom(int n) {
        // n = 2 gives random(5) - 2, one of -2 to 2.
        return random(2 * n + 1) - n;
    }

    // sin and cos of degrees, x256
    public static int sin(long degrees) {
        int d = (int) (degrees % 360L);
        // Java's % keeps the dividend's sign: -30 % 360 is -30, moved here to 330.
        if (d < 0) d += 360;
        if (d <= 90) return SINES[d];
        // The second quadrant mirrors the first: sin(120) reads SINES[60], 222.
        if (d <= 180) return SINES[180 - d];
        if (d <= 270) return -SINES[d - 180];
        return -SINES[360 - d];
    }

    public static int cos(long degrees) {
        return sin(degrees + 90L);
    }
}
