public final class Config {
    // where the images, fonts and sounds stand among the resources
    static final String imageRoot = "/res";
    static final String assetRoot = imageRoot;
    // the high-score tables offer the online scores
    static final boolean onlineScores = true;
}
