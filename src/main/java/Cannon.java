/*
 * Runs the enemy cannon as static fields that tick advances once per frame and paint draws. An
 * integer state picks the animation: 2 rests, 0 plays an attack that launches a shot, and 1 plays
 * a hit reaction with a burst of particles. setState switches between them and sets the offsets
 * and counters for each. A launched shot slides left each tick, and once it passes its end point
 * it takes a level-scaled amount from the player through PlayerState.changeHealth. reset rebuilds
 * health, power, shield charge and the stats they scale by from the level number.
 */
import javax.microedition.lcdui.Graphics;

public final class Cannon {

	/**
	 * Read by tick and paint: 2 rests, 0 attacks, 1 reacts to a hit. Change it through setState so
	 * the offsets and counters match the state.
	 */
	private static int state = 2;
	private static int mode = 0;
	public static int lastResult = 0;
	private static int phase = 0;
	private static int bonus = 0;
	/**
	 * Moved by aimStep each tick and turned at each end so it bounces; paint shows sprite frame
	 * aimTicks >> 2, so each frame lasts four ticks.
	 */
	private static int aimTicks = 0;
	private static int aimStep = 1;
	private static int baseX = 140;
	private static int baseY = 7;
	private static int shiftX = 0;
	private static int shiftY = 0;
	private static int recoil = 0;
	private static int maxHealth = 10;
	private static int health = 10;
	private static int maxPower = 10;
	private static int power = 10;
	private static int chargeLevel = 0;
	private static int shieldCharge = 0;
	private static boolean shieldUp = false;
	private static boolean firing = false;
	private static int pulseStep = -1;
	/**
	 * While the shield is up, pulseValue moves by pulseStep between 0 and 16; paint divides it by
	 * 3 to pick shield frames 0 to 5.
	 */
	private static int pulseValue = 15;
	private static int stage = 0;
	private static int level = 1;
	private static int messageY = 200;
	private static String message = "";
	private static boolean showMessage = false;
	private static int angle = 0;
	private static int shotX = 0;
	private static int shotFrame = 0;
	private static int shotStep = 12;
	private static boolean shaking = false;
	/**
	 * Power spent per attack; reset sets it to 66 percent of maxPower, and canPay and pay use it.
	 */
	private static int attackCost = 999;
	private static int windForce = 0;
	private static int windBonus = 0;
	private static int accuracy = 0;
	private static int burst = 0;
	private static int bestScore = 0;
	/**
	 * Multiplies the shot's damage to the player and divides the health regained in heal.
	 */
	private static int multiplier = 1;
	private static int tally = 0;
	private static int sessionMode = 0;
	private static int shotSprite = 4;

	static void tick() {
		aimTicks += aimStep;
		if (state == 2) {
			// mode is set to 1 by the attack and hit blocks and cleared only here, when the
			// resting counter lands exactly on frameIdle.
			if (aimTicks == Resources.frameIdle && mode == 1) {
				mode = 0;
			}
			// The turn comes one step past the limit, so with frameIdle 8 the counter runs 0, 1
			// ... 8, 9, 8 ... 1, 0, 1.
			if (aimTicks > Resources.frameIdle) {
				aimStep = -aimStep;
			}
			if (aimTicks < 1) {
				aimStep = -aimStep;
			}
		}
		if (state == 0) {
			mode = 1;
			if (aimTicks > Resources.frameAttack) {
				aimStep = -aimStep;
			}
			if (aimTicks < 1) {
				aimStep = -aimStep;
			}
			// aimStep < 0 means the counter has turned at frameAttack + 1 and come back one step,
			// so the shot launches once per attack; resting then continues from this counter
			// value.
			if (aimTicks == Resources.frameAttack && aimStep < 0) {
				firing = true;
				tally = 0;
				setState(2);
			}
		}
		if (state == 1) {
			mode = 1;
			if (aimTicks > Resources.frameHit) {
				aimStep = -aimStep;
			}
			if (aimTicks < 1) {
				aimStep = -aimStep;
			}
			// setState(1) starts the counter at frameIdle and rising, so the reaction climbs to
			// frameHit + 1, turns, and ends when it falls back to frameIdle.
			if (aimTicks == Resources.frameIdle && aimStep < 0) {
				setState(2);
			}
		}
		// The test is strict, so 360 is kept and the next step gives 370, which wraps to 10.
		if ((angle += 10) > 360) {
			angle -= 360;
		}
		if (shieldUp) {
			if ((pulseValue += pulseStep) > 15) {
				pulseStep = -pulseStep;
			}
			if (pulseValue == 0) {
				pulseStep = -pulseStep;
			}
		}
		if (firing) {
			// The shot moves 12 per tick, then 6 after passing -59: 0, -12 ... -60, -66, -72 ends
			// it. Ending first puts shotX back to 0, so the checks below see no shot on that tick.
			if ((shotX -= shotStep) < -70) {
				shotStep = 12;
				shotFrame = 0;
				shotX = 0;
				shotSprite = 4;
				firing = false;
				int base;
				// base is 10 plus 3 per level above 1, plus half of base per stage above 3, then
				// accuracy and level-gap terms, minus a slot-3 stat share, all times multiplier.
				// Level 1, stage 5, other terms 0: base 10, stage bonus 5 * 2 = 10, reward 20,
				// passed negated.
				int stageBonus = ((base = 10 + (level - 1) * 3) >> 1) * (stage - 3);
				int reward = (base + stageBonus + base * accuracy / 50 + (level - PlayerState
						.getLevel()) * base / 5 - base * PlayerState.slotStats[3][1] / 200) * multiplier;
				Vibrator.vibrate(100);
				PlayerState.changeHealth(-reward);
			}
			if (shotX < -59) {
				shotStep = 6;
				shotFrame = 1;
				shotSprite = 0;
				PlayerState.setAnimState(2);
			}
			if (shotX < 0) {
				shotSprite = 2;
			}
		}
		if (showMessage && (messageY -= 2) < -20) {
			showMessage = false;
		}
	}

	/**
	 * Resting keeps the counter where it is; the hit restarts it at frameIdle and bursts
	 * particles; the attack restarts it at 0, shifts the sprite by -9, -1 and puts the shot back
	 * at its start and full speed.
	 */
	static void setState(int newState) {
		if (newState == 2) {
			shiftX = 0;
			shiftY = 0;
			state = newState;
			return;
		}
		if (newState == 1) {
			shiftX = 0;
			shiftY = 0;
			aimStep = 1;
			aimTicks = Resources.frameIdle;
			state = newState;
			spawnParticles();
			return;
		}
		if (newState == 0) {
			shotX = 0;
			shotStep = 12;
			shiftX = -9;
			shiftY = -1;
			aimTicks = 0;
			aimStep = 1;
			state = newState;
		}
	}

	static boolean isDead() {
		if (health <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * A raised shield takes the whole hit and collapses with its charge cleared, and no text is
	 * shown; otherwise health drops, is clamped at 0, and the negated amount floats up from near
	 * the sprite's bottom.
	 */
	static void damage(int amount) {
		if (shieldUp) {
			shieldCharge = 0;
			shieldUp = false;
			return;
		}
		if (!shieldUp) {
			health -= amount;
			if (health <= 0) {
				health = 0;
			}
		}
		message = Integer.toString(-amount);
		showMessage = true;
		messageY = baseY + shiftY + Resources.bossSprite.getHeight()
				- 15;
	}

	static void heal(int hits) {
		int base;
		// base is 8/10 of chargeLevel: chargeLevel 50, 5 hits and windBonus 5 give 40 + 4 + 0 =
		// 44, which is divided by multiplier and capped at maxHealth.
		int gain = (base = (chargeLevel << 3) / 10) + base * (hits - 3) / 20
				+ windBonus * base / 250;
		health += gain / multiplier;
		if (health >= maxHealth) {
			health = maxHealth;
		}
	}

	static int lostHealthHeight() {
		// Empty bar pixels via a truncated percent: health 5 of 10 with a 40 pixel bar gives 50
		// percent, so 20 pixels are empty.
		int percent = health * 100 / maxHealth;
		return Resources.hitPointHeight
				- percent * Resources.hitPointHeight / 100;
	}

	static int powerPercent() {
		return power * 100 / maxPower;
	}

	static void addPower(int hits) {
		// maxPower 100, 5 hits and windForce 5 give 10 + 10 + 2 = 22, and half of that, 11, is
		// added; fewer than 3 hits make the middle term negative.
		int gain = maxPower / 10 + maxPower * (hits - 3) / 20 + windForce
				* maxPower / 250;
		power += gain >> 1;
		if (power >= maxPower) {
			power = maxPower;
		}
	}

	static int getBestScore() {
		return bestScore;
	}

	/**
	 * Same formula as the shot reward in tick, with hits in place of stage and no multiplier.
	 * Level 2 with 3 hits and other terms 0 gives base 13 and bonus 0, so 13.
	 */
	static int damageFor(int hits) {
		if (hits == 0) {
			return 0;
		}
		int base;
		int stageBonus = ((base = 10 + (level - 1) * 3) >> 1) * (hits - 3);
		return base + stageBonus + base * accuracy / 50
				+ (level - PlayerState.getLevel()) * base / 5 - base
				* PlayerState.slotStats[3][1] / 200;
	}

	static String powerText() {
		return Integer.toString(power);
	}

	static int shieldChargeFor(int hits) {
		// One hit gives 0. Otherwise it is 10, plus 5 per hit above 3, plus burst * 100 / 250: 5
		// hits with burst 4 give 10 + 10 + 1 = 21.
		if (hits == 1) {
			return 0;
		}
		return 10 + (100 * (hits - 3)) / 20 + (burst * 100) / 250;
	}

	static int getPower() {
		return power;
	}

	static void addShieldCharge(int hits) {
		if (hits < 0) {
			return;
		}
		// With 0 hits the middle term is -15, so the charge can shrink. Reaching 100 raises the
		// shield and caps the charge.
		int charge = 10 + (100 * (hits - 3)) / 20 + (burst * 100) / 250;
		shieldCharge += charge;
		if (shieldCharge >= 100) {
			shieldUp = true;
			shieldCharge = 100;
		}
	}

	static int healthRatio() {
		return health * 100 / maxHealth;
	}

	static int getShieldCharge() {
		return shieldCharge;
	}

	static void setMode(int newMode) {
		mode = newMode;
	}

	static int getMode() {
		return mode;
	}

	static int getLevel() {
		return level;
	}

	static void dropShield() {
		shieldUp = false;
		shieldCharge = 0;
	}

	static void drainShield() {
		if (shieldCharge != 0) {
			shieldCharge -= MathUtil.random(shieldCharge);
		}
	}

	static void setStage(int newStage) {
		stage = newStage;
	}

	static int lostPowerHeight() {
		int current = power;
		// This divides directly, with no percent step, so rounding can differ from
		// lostHealthHeight: power 50 of 105 with a 40 pixel bar gives 40 - 19 = 21.
		return Resources.hitPointHeight
				- current * Resources.hitPointHeight
				/ maxPower;
	}

	static void setChargeLevel(int newCharge) {
		chargeLevel = newCharge;
	}

	static String healthText() {
		return Integer.toString(health);
	}

	static int getHealth() {
		return health;
	}

	static void spawnParticles() {
		// Twenty particles in the red 0xFF0000 that the aim ring also uses; a negative dx sets
		// direction -1.
		for (int particle = 0; particle < 20; particle++) {
			int dx = MathUtil.random(10);
			int dy = MathUtil.random(3);
			int dir = dx < 0 ? -1 : 1;
			int speed = 1 + MathUtil.random(3);
			Debris.spawn(baseX + shiftX + 20, baseY + shiftY + 30, baseY
					+ shiftY + 50, dx, dy, dir, speed,
					1 + MathUtil.random(2), 16711680);
		}
	}

	static int getBaseX() {
		return baseX;
	}

	/**
	 * Both resting and hit use the hit sprite. Debris is updated here, so it moves once per paint
	 * call rather than once per tick.
	 */
	static void paint(Graphics graphics, boolean drawAim) {
		if (state == 2) {
			Resources.bossSprite = Resources.bossHitSprite;
		}
		if (state == 1) {
			Resources.bossSprite = Resources.bossHitSprite;
		}
		if (state == 0) {
			Resources.bossSprite = Resources.bossAttackSprite;
		}
		if (drawAim) {
			graphics.setColor(16711680);
			// Two 330-degree arcs one pixel apart, starting at angle, make a gapped ring that
			// turns as tick advances angle.
			graphics.drawArc(baseX + shiftX - 3, PlayerState.baseY
					+ Resources.bossSprite.getHeight() - 6,
					Resources.bossSprite.getWidth() - 2, 11, angle, 330);
			graphics.drawArc(
					baseX + shiftX - 4,
					PlayerState.baseY
							+ Resources.bossSprite.getHeight() - 6,
					Resources.bossSprite.getWidth(), 11, angle, 330);
		}
		if (Resources.bossSprite == null) {
			return;
		}
		if (firing) {
			Graphics shotGraphics = graphics;
			if (Resources.bossFireSprite != null) {
				Resources.bossFireSprite.setFrame(shotFrame);
				Resources.bossFireSprite.setPosition(baseX + shiftX + shotX,
						Resources.hitOffsetLimit);
				Resources.bossFireSprite.paint(shotGraphics);
			}
		}
		// Each sprite frame is held for four ticks of aimTicks.
		Resources.bossSprite.setFrame(aimTicks >> 2);
		Resources.bossSprite.setPosition(baseX + shiftX, baseY
				+ shiftY);
		Resources.bossSprite.paint(graphics);
		Graphics messageGraphics = graphics;
		if (showMessage) {
			messageGraphics.setColor(16777215);
			messageGraphics.drawString(message, baseX + shiftX + 20, messageY,
					0);
		}
		messageGraphics = graphics;
		if (shieldUp) {
			Resources.enemyShield.setFrame(pulseValue / 3);
			Resources.enemyShield.setPosition(baseX + shiftX - 15, 25);
			Resources.enemyShield.paint(graphics);
		}
		messageGraphics = graphics;
		Debris.update();
		Debris.paint(messageGraphics);
	}

	static void reset(int newLevel, int unusedA, int unusedB) {
		showMessage = false;
		Debris.reset();
		int kind = 6;
		lastResult = 0;
		if (kind == 0) {
			lastResult = 0;
		}
		if (kind == 1) {
			lastResult = 2;
		}
		if (kind == 2) {
			lastResult = 5;
		}
		if (kind == 3) {
			lastResult = 3;
		}
		if (kind == 6) {
			lastResult = 6;
		}
		int variant = 1;
		int scale = newLevel;
		if (variant == 0) {
			windBonus = scale * 50 / 40;
			windForce = scale * 20 / 40;
			accuracy = scale * 50 / 40;
			burst = scale * 40 / 40;
			int healthBase = 25 + (scale * 3 * 5 + scale * 5 * scale) / 2;
			int powerBase = 20 + (scale * 3 * 3 + scale * 3 * scale) / 2;
			int healthBonus = healthBase * windBonus / 100;
			int powerBonus = powerBase * windForce / 100;
			maxHealth = healthBase + healthBonus;
			maxPower = powerBase + powerBonus;
		} else if (variant == 1) {
			// For level 4 this gives windBonus 5, windForce 5, accuracy 2 and burst 4. healthBase
			// is 15 + 84 / 2 = 57, plus 2, so maxHealth is 59. powerBase is 30 + 140 / 2 = 100,
			// plus 5, so maxPower is 105.
			windBonus = scale * 50 / 40;
			windForce = scale * 50 / 40;
			accuracy = scale * 20 / 40;
			burst = scale * 40 / 40;
			int healthBase = 15 + (scale * 3 * 3 + scale * 3 * scale) / 2;
			int powerBase = 30 + (scale * 3 * 5 + scale * 5 * scale) / 2;
			int healthBonus = healthBase * windBonus / 100;
			int powerBonus = powerBase * windForce / 100;
			maxHealth = healthBase + healthBonus;
			maxPower = powerBase + powerBonus;
		}
		sessionMode = variant;
		health = maxHealth;
		power = maxPower;
		aimTicks = 0;
		aimStep = 1;
		level = newLevel;
		shieldCharge = 0;
		pulseStep = -1;
		pulseValue = 15;
		shieldUp = false;
		baseX = Resources.currentOffsetX;
		baseY = Resources.currentOffsetY;
		// Level 4: 66 * 105 / 100 = 69 power per attack, and bestScore is (30 + 70) * 50 / 100 =
		// 50.
		attackCost = 66 * maxPower / 100;
		bestScore = (30 + (newLevel * 3 * 5 + newLevel * 5 * newLevel) / 2) * 50 / 100;
		setState(2);
	}

	static int rewardFor(int unused, int targetLevel) {
		int base;
		int half = (base = 10 + (targetLevel - 1) * 3) >> 1;
		// The reward formula with targetLevel in place of the cannon's level and no stage bonus.
		return base + 0 + base * accuracy / 50
				+ (targetLevel - PlayerState.getLevel()) * base / 5 - base
				* PlayerState.slotStats[3][1] / 200;
	}

	public static int getBurst() {
		return burst;
	}

	static void doubleMultiplier() {
		multiplier <<= 1;
	}

	static void resetMultiplier() {
		multiplier = 1;
	}

	static int getSessionMode() {
		return sessionMode;
	}

	static boolean isShaking() {
		return shaking;
	}

	static void stopShaking() {
		shaking = false;
	}

	public static boolean canPay() {
		if (attackCost <= power) {
			return true;
		}
		return false;
	}

	public static void pay() {
		// Spends attackCost and clamps power at 0.
		if ((power -= attackCost) <= 0) {
			power = 0;
		}
	}

}
