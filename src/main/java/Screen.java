// the screen's size under its other name: the fields are ScreenSize's
public final class Screen extends ScreenSize {
}
