/*
 * Holds the player's battle state entirely in static fields. slotLevels keeps current health (0),
 * mana (1), books (2), experience (3) and shield energy (4). initGame resets everything and sets
 * maxHealth and maxMana, which percentOf and healthPercent divide by, so it has to run first.
 * updateCosts then fills health and mana and prices the two spells. tick advances the body and
 * projectile animations, and when the projectile reaches the Cannon it applies the damage.
 * paintCharacter draws whatever tick and setAnimState left.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerState
{
    private static int baseX;
    static int baseY;
    private static int flipOffsetX;
    private static int flipOffsetY;
    /**
     * Set to 1 when an attack or hit animation starts, and back to 0 when the hit animation ends
     * or the projectile lands. Read through getState.
     */
    private static int actionState;
    private static int maxHealth;
    private static int maxMana;
    private static int level;
    /**
     * Chooses the tick branch and the sprite set in paintCharacter. It is set only through
     * setAnimState, to 0, 1 or 2.
     */
    private static int animState;
    private static int animFrame;
    private static int animDir;
    private static int bodyOffsetX;
    private static int bodyOffsetY;
    private static int animTick;
    private static int headOffsetX;
    private static int headOffsetY;
    private static int armX;
    private static int armY;
    /**
     * Spell cost percentages, indexed by slotOwned[5] and slotOwned[6] (valid tiers 0 to 3),
     * applied to the base mana figure in updateCosts.
     */
    private static int[] slotCosts;
    private static int[] slotMaxCosts;
    private static int[] slotValues;
    private static int[] slotLevels;
    private static int[] slotFlags;
    private static int[] slotOwned;
    /**
     * One row per slot. Column 0 is the id tested by isSlotActive, column 1 is a bonus used by the
     * health, mana and energy formulas and raised on level-up, and column 2 of row 2 adds to
     * damage.
     */
    static int[][] slotStats;
    private static int pendingOps;
    private static boolean healPending;
    private static boolean tickFlag;
    private static boolean chargingFlag;
    private static String damageText;
    private static boolean showDamageFlag;
    private static int damageTextY;
    private static int xpValue;
    private static int bonusDamage;
    private static int healBase;
    private static int spinAngle;
    /**
     * Index i is the experience needed to leave level i + 1. There are 40 entries, so levels run
     * from 1 to 40.
     */
    private static int[] xpTable;
    private static boolean bonusRunning;
    private static int runX;
    private static int attackGems;
    private static int slotPower;
    private static boolean shieldUp;
    private static boolean endFlag;
    private static int pulseValue;
    private static int pulseDir;
    private static int endSprite;
    private static int coinCount;
    /**
     * Multiplies projectile damage and divides heals. It doubles through doubleMultiplier and
     * returns to 1 through resetMultiplier.
     */
    private static int multiplier;
    
    static
    {
        PlayerState.baseX = 0;
        PlayerState.baseY = 0;
        PlayerState.flipOffsetX = 0;
        PlayerState.flipOffsetY = 0;
        PlayerState.actionState = 0;
        PlayerState.maxHealth = 0;
        PlayerState.maxMana = 0;
        PlayerState.level = 1;
        PlayerState.animState = 0;
        PlayerState.animFrame = 0;
        PlayerState.animDir = 1;
        PlayerState.bodyOffsetX = 0;
        PlayerState.bodyOffsetY = 0;
        PlayerState.animTick = 0;
        PlayerState.headOffsetX = 0;
        PlayerState.headOffsetY = 0;
        PlayerState.armX = 0;
        PlayerState.armY = 0;
        PlayerState.slotCosts = new int[] { 13, 23, 33, 33 };
        PlayerState.slotMaxCosts = new int[] { 33, 50, 66, 66 };
        PlayerState.slotValues = new int[7];
        PlayerState.slotLevels = new int[7];
        PlayerState.slotFlags = new int[7];
        PlayerState.slotOwned = new int[7];
        PlayerState.slotStats = new int[7][3];
        PlayerState.pendingOps = 0;
        PlayerState.healPending = false;
        PlayerState.tickFlag = false;
        PlayerState.chargingFlag = false;
        PlayerState.damageText = "";
        PlayerState.showDamageFlag = false;
        PlayerState.damageTextY = 200;
        PlayerState.xpValue = 0;
        PlayerState.bonusDamage = 0;
        PlayerState.healBase = 0;
        PlayerState.spinAngle = 0;
        PlayerState.xpTable = new int[] { 2000, 3100, 4750, 6950, 9700, 13000, 16850, 21250, 26200, 31700, 37750, 44350, 51500, 59200, 67450, 76250, 85600, 95500, 105950, 116950, 128500, 140600, 153250, 166450, 180200, 194500, 209350, 224750, 240700, 257200, 274250, 291850, 310000, 328700, 347950, 367750, 388100, 409000, 430450, 452450 };
        PlayerState.bonusRunning = false;
        PlayerState.runX = 0;
        PlayerState.attackGems = 1;
        PlayerState.slotPower = 0;
        PlayerState.shieldUp = false;
        PlayerState.endFlag = false;
        PlayerState.pulseDir = 1;
        PlayerState.endSprite = 0;
        PlayerState.coinCount = 0;
        PlayerState.multiplier = 1;
    }
    
    /**
     * Places the character at fixed coordinates. The arguments do not change the result.
     */
    static void setLayout(final int x, final int y) {
        PlayerState.baseX = 45;
        PlayerState.baseY = 12;
        PlayerState.flipOffsetX = 14;
        PlayerState.flipOffsetY = 22;
    }
    
    /**
     * Drawing order is: optional ring, hole, body, sphere, shield, floating damage text. When flag
     * is set, a yellow 330-degree arc rotates with spinAngle, leaving a 30-degree gap. Frame
     * indexes use the counter shifted right by 2, so animFrame values 0 to 11 map to frames 0 to
     * 2.
     */
    static void paintCharacter(final Graphics g, final boolean flag) {
        if (PlayerState.animState == 0) {
            Resources.playerSprite = Resources.playerHit;
            Resources.holeSprite = Resources.hole;
            Resources.sphereSprite = Resources.sphere;
        }
        if (PlayerState.animState == 1) {
            Resources.playerSprite = Resources.playerAttack;
            Resources.holeSprite = Resources.hole;
            Resources.sphereSprite = Resources.sphere;
        }
        if (PlayerState.animState == 2) {
            Resources.playerSprite = Resources.playerHit;
            Resources.holeSprite = Resources.hole;
            Resources.sphereSprite = Resources.sphere;
        }
        if (flag) {
            g.setColor(16776960);
            g.drawArc(PlayerState.baseX - 4, PlayerState.baseY + Resources.playerSprite.getHeight() - 6, Resources.playerSprite.getWidth(), 11, PlayerState.spinAngle, 330);
        }
        Resources.holeSprite.setFrame(PlayerState.animTick >> 2);
        Resources.holeSprite.setPosition(PlayerState.baseX + Resources.playerSprite.getWidth() - PlayerState.flipOffsetX + PlayerState.bodyOffsetX, PlayerState.flipOffsetY + PlayerState.bodyOffsetY);
        Resources.holeSprite.paint(g);
        Resources.playerSprite.setFrame(PlayerState.animFrame >> 2);
        Resources.playerSprite.setPosition(PlayerState.baseX + PlayerState.armX, PlayerState.baseY + PlayerState.armY);
        Resources.playerSprite.paint(g);
        // While idle, the sphere follows the head offset. Once launched, it is drawn at runX
        // instead, using flight frames 4 and up, or endSprite near the target.
        if (!PlayerState.bonusRunning) {
            Resources.sphereSprite.setFrame(PlayerState.animTick >> 2);
            Resources.sphereSprite.setPosition(PlayerState.baseX + 6 + PlayerState.headOffsetX, PlayerState.baseY + 18 + PlayerState.headOffsetY);
            Resources.sphereSprite.paint(g);
        }

        if (PlayerState.bonusRunning){
            if (!PlayerState.endFlag) {
                Resources.sphereSprite.setFrame(4 + (PlayerState.animTick >> 3));
                Resources.sphereSprite.setPosition(PlayerState.baseX + 6 + PlayerState.runX, PlayerState.baseY + 18 + PlayerState.headOffsetY);
                Resources.sphereSprite.paint(g);
            }
            if (PlayerState.endFlag) {
                Resources.sphereSprite.setFrame(PlayerState.endSprite);
                Resources.sphereSprite.setPosition(PlayerState.baseX + 6 + PlayerState.runX, PlayerState.baseY + 18 + PlayerState.headOffsetY);
                Resources.sphereSprite.paint(g);
            }
        }
        if (PlayerState.shieldUp) {
            Resources.playerShield.setFrame(PlayerState.pulseValue / 3);
            Resources.playerShield.setPosition(PlayerState.baseX + Resources.playerSprite.getWidth() + 5, PlayerState.baseY + 10);
            Resources.playerShield.paint(g);
        }
        if (PlayerState.showDamageFlag) {
            g.setColor(16777215);
            g.drawString(PlayerState.damageText, PlayerState.baseX + 20, PlayerState.damageTextY, 0);
        }
    }
    
    /**
     * State 1 starts the attack at frame 0. State 2 starts the hit reaction at frame 10. Both set
     * actionState to 1. State 0 only clears the offsets and keeps the current animFrame and
     * animDir.
     */
    static void setAnimState(final int state) {
        if (state == 0) {
            PlayerState.armX = 0;
            PlayerState.armY = 0;
            PlayerState.headOffsetX = 0;
            PlayerState.headOffsetY = 0;
            PlayerState.animState = 0;
        }
        if (state == 1) {
            PlayerState.animFrame = 0;
            PlayerState.animDir = 1;
            PlayerState.armX = -2;
            PlayerState.armY = 1;
            PlayerState.actionState = 1;
            PlayerState.animState = 1;
        }
        if (state == 2) {
            PlayerState.animFrame = 10;
            PlayerState.animDir = 1;
            PlayerState.armX = 0;
            PlayerState.armY = 0;
            PlayerState.headOffsetX = 0;
            PlayerState.headOffsetY = 0;
            PlayerState.actionState = 1;
            PlayerState.animState = 2;
        }
    }
    
    /**
     * Refills health and mana to their maximums. It then prices the spells from the level-based
     * mana figure without the stat bonus. At level 1 that figure is 30 + (15 + 5) / 2 = 40, so
     * tier 1 costs 23 * 40 / 100 = 9 for slot 5 and 50 * 40 / 100 = 20 for slot 6.
     */
    static void updateCosts() {
        PlayerState.slotLevels[0] = PlayerState.maxHealth;
        PlayerState.slotLevels[1] = PlayerState.maxMana;
        final int n = 0 + 30 + (3 * PlayerState.level * 5 + 5 * PlayerState.level * PlayerState.level) / 2;
        PlayerState.slotValues[5] = PlayerState.slotCosts[PlayerState.slotOwned[5]] * n / 100;
        PlayerState.slotValues[6] = PlayerState.slotMaxCosts[PlayerState.slotOwned[6]] * n / 100;
    }
    
    static void tick() {
        if (PlayerState.animState == 0) {
            // The idle frame bounces between 0 and 11. animTick cycles 0 to 16, which gives
            // overlay frames 0 to 4.
            if ((PlayerState.animFrame += PlayerState.animDir) > 10) {
                PlayerState.animDir = -PlayerState.animDir;
            }
            if (PlayerState.animFrame < 1) {
                PlayerState.animDir = -PlayerState.animDir;
            }
            if (PlayerState.animTick++ > 14) {
                PlayerState.animTick = 0;
            }
            if (PlayerState.animFrame >> 2 == 0) {
                PlayerState.bodyOffsetX = 0;
                PlayerState.bodyOffsetY = 0;
            }
            if (PlayerState.animFrame >> 2 == 1) {
                PlayerState.bodyOffsetX = 1;
                PlayerState.bodyOffsetY = 1;
            }
            if (PlayerState.animFrame >> 2 == 2) {
                PlayerState.bodyOffsetX = 1;
                PlayerState.bodyOffsetY = 2;
            }
        }
        if (PlayerState.animState == 1) {
            // The attack frame climbs to 7. From 4 to 6 the sphere jumps 45 pixels ahead, and runX
            // copies that as the launch point.
            if ((PlayerState.animFrame += PlayerState.animDir) > 6) {
                PlayerState.animDir = -PlayerState.animDir;
            }
            if (PlayerState.animFrame < 1) {
                PlayerState.animDir = -PlayerState.animDir;
            }
            if (PlayerState.animTick++ > 14) {
                PlayerState.animTick = 0;
            }
            if (PlayerState.animFrame >> 2 == 0) {
                PlayerState.bodyOffsetX = -8;
                PlayerState.bodyOffsetY = -1;
                PlayerState.headOffsetX = -15;
                PlayerState.headOffsetY = -3;
            }
            if (PlayerState.animFrame >> 2 == 1) {
                PlayerState.bodyOffsetX = -6;
                PlayerState.bodyOffsetY = 0;
                PlayerState.headOffsetX = 45;
                PlayerState.headOffsetY = 1;
                PlayerState.runX = PlayerState.headOffsetX;
            }
            // At frame 7 the sphere is launched and the body returns to idle. actionState stays 1
            // until the sphere lands.
            if (PlayerState.animFrame > 6) {
                PlayerState.bonusRunning = true;
                setAnimState(0);
            }
        }
        if (PlayerState.animState == 2) {
            // The hit reaction runs from frame 10 up to 15 and back. It ends when frame 10 is
            // reached again on the way down, about ten ticks in all.
            if ((PlayerState.animFrame += PlayerState.animDir) > 14) {
                PlayerState.animDir = -PlayerState.animDir;
            }
            if (PlayerState.animFrame < 1) {
                PlayerState.animDir = -PlayerState.animDir;
            }
            if (PlayerState.animTick++ > 14) {
                PlayerState.animTick = 0;
            }
            if (PlayerState.animFrame >> 2 == 0) {
                PlayerState.bodyOffsetX = 0;
                PlayerState.bodyOffsetY = 0;
            }
            if (PlayerState.animFrame >> 2 == 1) {
                PlayerState.bodyOffsetX = 1;
                PlayerState.bodyOffsetY = 1;
            }
            if (PlayerState.animFrame >> 2 == 2) {
                PlayerState.bodyOffsetX = 1;
                PlayerState.bodyOffsetY = 2;
            }
            if (PlayerState.animFrame >> 2 == 3) {
                PlayerState.bodyOffsetX = -2;
                PlayerState.bodyOffsetY = -3;
            }
            if (PlayerState.animFrame == 10 && PlayerState.animDir < 0) {
                PlayerState.actionState = 0;
                setAnimState(0);
            }
        }
        if (PlayerState.bonusRunning) {
            // The sphere moves 10 pixels per tick toward the Cannon's base x minus the boss width.
            // It shows endSprite 6 within 30 pixels and 7 within 20. The later check overrides the
            // earlier one.
            if ((PlayerState.runX += 10) >= Cannon.getBaseX() - Resources.bossSprite.getWidth() - 30) {
                PlayerState.endFlag = true;
                PlayerState.endSprite = 6;
            }
            if (PlayerState.runX >= Cannon.getBaseX() - Resources.bossSprite.getWidth() - 20) {
                PlayerState.endFlag = true;
                PlayerState.endSprite = 7;
            }
            if (PlayerState.runX >= Cannon.getBaseX() - Resources.bossSprite.getWidth()) {
                PlayerState.runX = 0;
                PlayerState.bonusRunning = false;
                PlayerState.endFlag = false;
                PlayerState.actionState = 0;
                // Damage base is 10 + 3 per level above 1. Each attack gem beyond 3 adds half the
                // base, and each Cannon level below the player adds a fifth. At level 1, with 5
                // gems, slotStats[2][2] 1, equal levels and burst 0: 10 + 5 * 2 + 10 / 50 = 20,
                // then times multiplier.
                final int n = 10 + (PlayerState.level - 1) * 3;
                final int n2 = (n + (n >> 1) * (PlayerState.attackGems - 3) + n * PlayerState.slotStats[2][2] / 50 + (PlayerState.level - Cannon.getLevel()) * n / 5 - n * Cannon.getBurst() / 200) * PlayerState.multiplier;
                Cannon.spawnParticles();
                Cannon.setState(1);
                Cannon.damage(n2);
                // A pending heal reuses the damage value as the amount passed to changeHealth, and
                // fires once.
                if (PlayerState.healPending) {
                    changeHealth(n2);
                    PlayerState.healPending = false;
                }
            }
        }
        if (PlayerState.shieldUp) {
            // The shield pulse bounces between 0 and 16, which gives shield frames 0 to 5.
            if ((PlayerState.pulseValue += PlayerState.pulseDir) > 15) {
                PlayerState.pulseDir = -PlayerState.pulseDir;
            }
            if (PlayerState.pulseValue == 0) {
                PlayerState.pulseDir = -PlayerState.pulseDir;
            }
        }
        // Keeps the ring angle within 0 to 360 degrees.
        if ((PlayerState.spinAngle += 10) > 360) {
            PlayerState.spinAngle -= 360;
        }
        // Damage text rises 2 pixels per tick and disappears once it passes y -20.
        if (PlayerState.showDamageFlag && (PlayerState.damageTextY -= 2) < -20) {
            PlayerState.showDamageFlag = false;
        }
    }
    
    /**
     * Uses the projectile damage formula with slot in place of the gem count and without the
     * multiplier. Slot 1 always returns 0.
     */
    static int computeCost(final int slot) {
        if (slot == 1) {
            return 0;
        }
        final int n = 10 + (PlayerState.level - 1) * 3;
        return n + (n >> 1) * (slot - 3) + n * PlayerState.slotStats[2][2] / 50 + (PlayerState.level - Cannon.getLevel()) * n / 5 - n * Cannon.getBurst() / 200;
    }
    
    /**
     * Damage formula for a given power level, with no gem term and no level-difference term.
     */
    static int computeBaseCost(final int slot, final int slotPower) {
        final int n = 10 + (slotPower - 1) * 3;
        return n + (n >> 1) * 0 + n * PlayerState.slotStats[2][2] / 50 - n * Cannon.getBurst() / 200;
    }
    
    /**
     * Returns the bar length in pixels for health (0) or mana (1). For example, 30 of 40 health
     * gives 75 percent of hitPointHeight. Any other slot returns 0.
     */
    static int percentOf(final int slot) {
        int n = 0;
        if (slot == 0) {
            n = PlayerState.slotLevels[slot] * 100 / PlayerState.maxHealth;
        }
        if (slot == 1) {
            n = PlayerState.slotLevels[slot] * 100 / PlayerState.maxMana;
        }
        return n * Resources.hitPointHeight / 100;
    }
    
    static int healthPercent() {
        return PlayerState.slotLevels[0] * 100 / PlayerState.maxHealth;
    }
    
    /**
     * On a loss, an active shield shows 0, drops, empties energy and cancels the damage. Health
     * then takes the remaining amount and is clamped at 0. A positive amount scales healBase * 8 /
     * 10. For example, with healBase 20, amount 5 and stat 1: 16 + 32 / 20 = 17, divided by
     * multiplier, then capped at maxHealth. Text shows 0 when health is already full.
     */
    static void changeHealth(int amount) {
        if (amount < 0) {
            if (PlayerState.shieldUp) {
                showDamage(0);
            }
            if (!PlayerState.shieldUp) {
                showDamage(amount);
            }
            // An active shield absorbs the hit and is used up
            if (PlayerState.shieldUp) {
                PlayerState.shieldUp = false;
                PlayerState.slotLevels[4] = 0;
                amount = 0;
            }
            if (!PlayerState.shieldUp) {
                PlayerState.slotLevels[0] += amount;
                if (PlayerState.slotLevels[0] <= 0) {
                    PlayerState.slotLevels[0] = 0;
                }
            }
        }
        if (amount > 0) {
            final int gain = (PlayerState.healBase << 3) / 10;
            final int n = gain + gain * (amount - 3) / 20 + PlayerState.slotStats[0][1] * gain / 250;
            if (PlayerState.slotLevels[0] < PlayerState.maxHealth) {
                showDamage(n / PlayerState.multiplier);
            }
            else {
                showDamage(0);
            }
            if ((PlayerState.slotLevels[0] += n / PlayerState.multiplier) >= PlayerState.maxHealth) {
                PlayerState.slotLevels[0] = PlayerState.maxHealth;
            }
        }
    }
    
    /**
     * Negative amounts are ignored. The gain is a tenth of maxMana plus a twentieth per point
     * above 3. At level 1 (max 40, stat 1), amount 5 gives 4 + 4 + 0 = 8, capped at the maximum.
     */
    static void addMana(final int amount) {
        if (amount < 0) {
            return;
        }
        final int fullMana = PlayerState.maxMana;
        final int n = fullMana / 10 + fullMana * (amount - 3) / 20 + PlayerState.slotStats[1][1] * PlayerState.maxMana / 250;
        if ((PlayerState.slotLevels[1] +=  n) >= PlayerState.maxMana) {
            PlayerState.slotLevels[1] = PlayerState.maxMana;
        }
    }
    
    /**
     * Energy gain is 10 plus 5 per point above 3, so amount 3 gives 10. Reaching 100 caps energy
     * and raises the shield. Unlike raiseShield, this leaves the pulse values where they are.
     */
    static void addEnergy(final int amount) {
        if (amount < 0) {
            return;
        }
        final int n = 10 + 100 * (amount - 3) / 20 + PlayerState.slotStats[3][1] * 100 / 250;
        PlayerState.slotLevels[4] += n;
        if (PlayerState.slotLevels[4] >= 100) {
            PlayerState.slotLevels[4] = 100;
            PlayerState.shieldUp = true;
        }
    }
    
    /**
     * Deducts the spell price only when mana covers it and the slot is owned. Otherwise nothing
     * changes and false is returned.
     */
    static boolean tryConsume(final int slot) {
        if (PlayerState.slotLevels[1] - PlayerState.slotValues[slot] >= 0 && hasItem(slot)) {
            PlayerState.slotLevels[1] -= PlayerState.slotValues[slot];
            return true;
        }
        return false;
    }
    
    static int getCost(final int slot) {
        return PlayerState.slotValues[slot];
    }
    
    /**
     * Books never drop below 0.
     */
    static void addBooks(final int n) {
        PlayerState.slotLevels[2] += n;
        if (PlayerState.slotLevels[2] <= 0) {
            PlayerState.slotLevels[2] = 0;
        }
    }
    
    /**
     * Also clamps level to 40 as a side effect before indexing the table.
     */
    static int getNextXp() {
        if (PlayerState.level > 40) {
            PlayerState.level = 40;
        }
        return PlayerState.xpTable[PlayerState.level - 1];
    }
    
    /**
     * At level 40, experience is pinned to the last threshold. One call adds at most one level and
     * carries the surplus over. Level-up raises the health and mana stats and recomputes both
     * maximums. Going to level 2 with stats at 2 gives health 35 + 70 / 100 = 35 and mana 55 + 110
     * / 100 = 56. Current health and mana are not raised.
     */
    static void gainXp(final int n) {
        if (PlayerState.level >= 40) {
            PlayerState.slotLevels[3] = PlayerState.xpTable[39];
            return;
        }
        PlayerState.slotLevels[3] += n;
        if (PlayerState.xpTable[PlayerState.level - 1] <= PlayerState.slotLevels[3]) {
            PlayerState.slotLevels[3] -= PlayerState.xpTable[PlayerState.level - 1];
            if (++PlayerState.level > 40) {
                PlayerState.level = 40;
                return;
            }
            if (PlayerState.level == 40) {
                PlayerState.slotLevels[3] = PlayerState.xpTable[39];
            }
            ++PlayerState.slotStats[0][1];
            ++PlayerState.slotStats[1][1];
            int n3;
            PlayerState.maxHealth = (n3 = 20 + (3 * PlayerState.level * 3 + 3 * PlayerState.level * PlayerState.level) / 2) + n3 * PlayerState.slotStats[0][1] / 100;
            int n5;
            PlayerState.maxMana = (n5 = 30 + (3 * PlayerState.level * 5 + 5 * PlayerState.level * PlayerState.level) / 2) + n5 * PlayerState.slotStats[1][1] / 100;
            PlayerState.slotLevels[5] += 2;
        }
    }
    
    static boolean isDead() {
        if (PlayerState.slotLevels[0] <= 0) {
            return true;
        }
        return false;
    }
    
    static int getHealth() {
        return PlayerState.slotLevels[0];
    }
    
    static String getHealthText() {
        return Integer.toString(PlayerState.slotLevels[0]);
    }
    
    static int getMana() {
        return PlayerState.slotLevels[1];
    }
    
    static String getManaText() {
        return Integer.toString(PlayerState.slotLevels[1]);
    }
    
    static void setState(final int actionState) {
        PlayerState.actionState = actionState;
    }
    
    static int getState() {
        return PlayerState.actionState;
    }
    
    static int getBooks() {
        return PlayerState.slotLevels[2];
    }
    
    static int getEnergy() {
        return PlayerState.slotLevels[4];
    }
    
    /**
     * Matches the gain in addEnergy, except that amount 1 is priced at 0.
     */
    static int getEnergyCost(final int amount) {
        if (amount == 1) {
            return 0;
        }
        return 10 + 100 * (amount - 3) / 20 + PlayerState.slotStats[3][1] * 100 / 250;
    }
    
    static void setAttackGems(final int attackGems) {
        PlayerState.attackGems = attackGems;
    }
    
    static int getSlot(final int n) {
        return PlayerState.slotOwned[n];
    }
    
    static void startCharging() {
        PlayerState.chargingFlag = true;
    }
    
    static void stopCharging() {
        PlayerState.chargingFlag = false;
    }
    
    static boolean isCharging() {
        return PlayerState.chargingFlag;
    }
    
    /**
     * Ids 3, 4 and 6 are inactive. Every other id, including 0 and 7 to 10 set by initGame, counts
     * as active.
     */
    static boolean isSlotActive(final int n) {
        if (PlayerState.slotStats[n][0] == 1) {
            return true;
        }
        if (PlayerState.slotStats[n][0] == 2) {
            return true;
        }
        if (PlayerState.slotStats[n][0] == 3) {
            return false;
        }
        if (PlayerState.slotStats[n][0] == 4) {
            return false;
        }
        if (PlayerState.slotStats[n][0] == 5) {
            return true;
        }
        if (PlayerState.slotStats[n][0] == 6) {
            return false;
        }
        return true;
    }
    
    static boolean hasItem(final int slot) {
        if (PlayerState.slotOwned[slot] != 0) {
            return true;
        }
        return false;
    }
    
    static int getLevel() {
        return PlayerState.level;
    }
    
    static void addCoins(final int n) {
        PlayerState.coinCount += n;
    }
    
    static int getCoins() {
        return PlayerState.coinCount;
    }
    
    /**
     * Fills energy and restarts the pulse at frame 0 going up.
     */
    static void raiseShield() {
        PlayerState.slotLevels[4] = 100;
        PlayerState.pulseValue = 0;
        PlayerState.shieldUp = true;
        PlayerState.pulseDir = 1;
    }
    
    static void requestHeal() {
        PlayerState.healPending = true;
    }
    
    static boolean isLocked() {
        return false;
    }
    
    /**
     * tickFlag is cleared only while pendingOps is 0.
     */
    static void clearPending() {
        if (PlayerState.pendingOps == 0) {
            PlayerState.tickFlag = false;
        }
    }
    
    static void resetCharge() {
        PlayerState.slotLevels[4] = 0;
        PlayerState.shieldUp = false;
    }
    
    /**
     * While the shield is up the shown value is forced to 0. The text starts 15 pixels above the
     * sprite's bottom edge, and tick then moves it up.
     */
    private static void showDamage(int n) {
        if (PlayerState.shieldUp) {
            n = 0;
        }
        PlayerState.damageText = Integer.toString(n);
        PlayerState.showDamageFlag = true;
        PlayerState.damageTextY = PlayerState.baseY + Resources.playerSprite.getHeight() - 15;
    }
    
    static void hideDamage() {
        PlayerState.showDamageFlag = false;
    }
    
    static void setHealBase(final int healBase) {
        PlayerState.healBase = healBase;
    }
    
    /**
     * Each call doubles the multiplier: 1, 2, 4 and so on.
     */
    static void doubleMultiplier() {
        PlayerState.multiplier <<= 1;
    }
    
    static void resetMultiplier() {
        PlayerState.multiplier = 1;
    }
    
    /**
     * The argument has no effect. Rows 0 to 3 get ids 7 to 10 with stats 1, and slots 5 and 6 are
     * owned at tier 1. At level 1, maxHealth is 20 + 12 / 2 = 26 and maxMana is 40. Current health
     * and mana stay 0 until updateCosts refills them.
     */
    static void initGame(final int n) {
        PlayerState.level = 1;
        for (int i = 0; i < 7; ++i) {
            PlayerState.slotLevels[i] = 0;
            PlayerState.slotFlags[i] = 0;
            PlayerState.slotOwned[i] = 0;
            for (int j = 0; j < 3; ++j) {
                PlayerState.slotStats[i][j] = 0;
            }
        }
        PlayerState.slotStats[0][0] = 7;
        PlayerState.slotStats[1][0] = 8;
        PlayerState.slotStats[2][0] = 9;
        PlayerState.slotStats[3][0] = 10;
        PlayerState.slotStats[4][0] = 0;
        PlayerState.slotStats[0][1] = 1;
        PlayerState.slotStats[1][1] = 1;
        PlayerState.slotStats[2][1] = 1;
        PlayerState.slotStats[3][1] = 1;
        PlayerState.slotStats[4][1] = 0;
        PlayerState.slotStats[0][2] = 1;
        PlayerState.slotStats[1][2] = 1;
        PlayerState.slotStats[2][2] = 1;
        PlayerState.slotStats[3][2] = 1;
        PlayerState.slotStats[4][2] = 0;
        PlayerState.slotStats[5][0] = 4;
        PlayerState.slotStats[6][0] = 6;
        PlayerState.slotOwned[5] = 1;
        PlayerState.slotOwned[6] = 1;
        PlayerState.maxHealth = 20 + (3 * PlayerState.level * 3 + 3 * PlayerState.level * PlayerState.level) / 2;
        PlayerState.maxMana = 30 + (3 * PlayerState.level * 5 + 5 * PlayerState.level * PlayerState.level) / 2;
    }
}
