package app.calnovo.capacitor.inAppReview;

public final class R {
    private R() {}
}
