// Created once as HighScoreCanvas loads; nothing reads it.
final class Preloader {
}
