/**
 * Holds plain view fields in one mutable object; setupLayout derives bar positions from barY 115
 * (barHeight 255, innerBarY 112, outerBarY 260), and addCoins clamps coins at zero and requests a
 * redraw through CannonScreen.game.
 */
final class ViewState {
    boolean selecting = false, rightHeld, leftHeld, fireHeld;
    boolean paused = false;
    int barY, barHeight, innerBarY, outerBarY;
    int scrollX, scrollY, scrollSpeed, turn, stage, bounces, page, pageCount, cursor, selected, speed, flight, velocityX, velocityY, pearl, coins, aimMinX, aimMaxX;

    final void setupLayout() {
        barY = 115;
        barHeight = barY + 140;
        innerBarY = barY - 3;
        outerBarY = barHeight + 5;
    }

    final void addCoins(int amount) {
        coins += amount;
        if(coins < 0)
            coins = 0;
        CannonScreen.game.needsRedraw = true;
    }
}
