/*
 * Controls the one hero tank the player steers in battle. getInstance builds it lazily from the
 * static hero id, which picks the animation file and the stat array. Each frame, one of the input
 * handlers reads touch rectangles from BattleController through HitTester. It sets the facing mode
 * (0 to 3), moves the tank, fires through a free slot or plays cards. update runs the transform
 * timer and the burst action (5), and draw paints the effects and the HP bar. A transform swaps
 * speed and stats 4, 7 and 8 for reduced values, and update restores them from savedStats when the
 * timer ends or the hero bursts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeroUnit extends Tank {
    // --- Static ---
    public static HeroUnit instance = null;
    /**
     * Indexed by hero id, ten entries, so ids 0 to 9 are valid. The constructor passes the same
     * index to BattleController.copyPlayerData, so this table and that data must stay in the same
     * order.
     */
    private static final String[] ANIM_FILES = { "tank-hero-lvganlan-shenti.ani", "tank-hero-Ultraman.ani", "tank-hero-Optimus.ani",
            "tank-hero-lvbu.ani", "tank-hero-niu.ani", "tank-hero-hat.ani",
            "tank-hero-ghost.ani", "tank-hero-xixuegui.ani", "tank-hero-Iron man.ani","tank-hero-T-rex.ani"};
    // --- Instance ---
    private short[] stats = null;
    /**
     * Two fire slots. fire claims the active one, and release frees both and nulls them.
     */
    public Slot[] slots = null;
    /**
     * Static, so setSlotState and useSlot can reach it without an instance. It is null after
     * release.
     */
    private static Slot activeSlot = null;
    /**
     * Written only by findFreeSlot, and always matches activeSlot's position in slots.
     */
    public static int activeSlotIndex = 0;
    /**
     * Static so it can be set before the hero exists. It is read only when getInstance constructs
     * a new instance.
     */
    private static byte heroId = 0;
    private short hp = 0;
    private boolean shooting = false;
    private Companion companion = null;
    private static byte level = 2; 
    /**
     * Each finished burst takes one away. Going below zero ends the game, and the value is then
     * clamped back to 0.
     */
    private byte lives = 0;
    /**
     * Set by requestFire and cleared only when fire gets a free slot, so a request waits until a
     * shot actually happens. While set, the shot uses the alternate animation.
     */
    private boolean fireRequested = false;

    /**
     * Callers must set this before calling enterTransform. update clears it when the timer runs
     * out or a burst ends.
     */
    public boolean transforming = false;
    /**
     * Frames left in the transform. It is reset to 200 when the transform ends on its own, but to
     * 50 when a burst cuts it short.
     */
    private short transformTimer = 200;
    // saved stats
    private short[] savedStats = new short[4];
    /**
     * Animation file loaded into the player tank's sprite when a transform ends.
     */
    public String animName="";
    /**
     * Frames of cooldown after a burst. isCoolingDown reads it.
     */
    private short cooldown=0;
    
    // --- Effect ---
    public Animation selfEffect = null;
    private Animation variationEffect = null;
    public boolean showEffect = false;

    private Animation burstEffect = null;
    // --- Constructor ---
    private HeroUnit(int heroIndex) {
        // Loads the stat array and animation for this hero, then sets anim 2, mode 1 and action 0.
        // This matches the idle pose that the input handlers restore for mode 1.
        stats = BattleController.copyPlayerData(heroIndex);
        loadAnim(ANIM_FILES[heroIndex]);
        animFile  = ANIM_FILES[heroIndex];
        setAnim((byte) 2, (byte) 0);
        mode = 1;
        action = 0;

        initAnim();
        
        // setHp clamps to stats[2], so the hero starts at the full value of stat 2. maxHp is set
        // to 100 separately, while the HP bar scales by stats[2].
        setHp(stats[2]);
        maxHp = 100;
        // Speed comes from stat 6. A transform sets it to 1 and later restores it from savedStats[0].
        speed = (byte) stats[6];

        // Effects
        if (selfEffect == null) {
            selfEffect = Animation.load("tank-effect-self.ani", (byte) 0);
            variationEffect = Animation.load("tank-effect-Variation.ani", (byte) 0);
            showEffect = false;
        }

        if (burstEffect==null){
            burstEffect = Animation.load("tank-effect-burst.ani", (byte)0); 
        }

        // Slots
        if (slots == null) {
            // Both slots are built with byte 0. findFreeSlot then points activeSlot at the first
            // slot whose state is 0.
            slots = new Slot[2];
            slots[0] = new Slot((byte) 0);
            slots[1] = new Slot((byte) 0);
            activeSlot = slots[0];
            findFreeSlot();
        }

        if (companion == null) {
            companion = new Companion(0);
        }

        // The hero starts inactive, so handleInput and update return at once until something sets
        // active.
        active = false;
    }
    
    /**
     * Lazy singleton. setHeroId must run before the first call. release clears instance, so the
     * next call builds a fresh hero, possibly with another id.
     */
    public static HeroUnit getInstance() {
        if (instance == null) {
            instance = new HeroUnit(heroId);
        }
        return instance;
    }
    
    // ===== Slot Logic =====
    public final void findFreeSlot() {
    	int length = slots.length;
        for (int i = 0; i < length; i++) {
            if (slots[i].state == 0) {
                activeSlot = slots[i];
                activeSlotIndex = i;
                return;
            }
        }
    }
    
    // ===== Combat =====
    public final void fire() {
        // Goes ahead only when the active slot is free and its companion's action is 0. Otherwise
        // the call does nothing, so holding the fire button simply retries every frame.
        if (activeSlot.state == 0 && activeSlot.getCompanion().action == 0) {
            // The slot is claimed before the search, so findFreeSlot moves the next shot to the
            // other slot if it is free.
            activeSlot.assign(this);
            findFreeSlot();

            // Modes 0 and 1 have their own shot anims (6 or alternate 9, and 8 or alternate 11).
            // Modes 2 and 3 share anims 7 and 10 and differ only by subType 0 or 1. For example,
            // mode 3 with a pending request plays 10 with subType 1. A shot anim is restarted only
            // when it is not already showing, or when the same anim shows with the other subType.
            switch (mode) {
            case 0:
			    if (fireRequested) {
			        if (animId != 9) playAnim(9, 1, 0, 0);
                    fireRequested=false;
			    } else {
			        if (animId != 6) playAnim(6, 1, 0, 0);
			    }
			    mode = 0; 
			    return;
            case 1:
			    if (fireRequested) {
			        if (animId != 11) playAnim(11, 1, 2, 0);
                    fireRequested=false;
			    } else {
			        if (animId != 8) playAnim(8, 1, 2, 0);
			    }
			    mode = 1; 
			    return;	
            case 2:
			    if (fireRequested) {
			        // 之前不是 0 → 才播
			        if (animId == 10 && subType != (byte) 0)
			            playAnim(10, 1, 1, 0);
			        else if (animId != 10 
			            ) {
			            playAnim(10, 1, 1, 0);
			        }
                    fireRequested=false;
			    } else {
			        if (animId == 7 && subType != (byte) 0)
			            playAnim(7, 1, 1, 0);
			        else if (animId != 7) {
			            playAnim(7, 1, 1, 0);
			        }
			    }
			    mode = 2; 
			    return;
            case 3:
			    if (fireRequested) {
			        if (animId == 10 && subType != (byte) 1)
			            playAnim(10, 1, 1, 1);
			        else if (animId != 10) {
			            playAnim(10, 1, 1, 1);
			        }
                    fireRequested=false;
			    } else {
			        if (animId == 7 && subType != (byte) 1)
			            playAnim(7, 1, 1, 1);
			        else if (animId != 7) {
			            playAnim(7, 1, 1, 1);
			        }
			    }
			    mode = 3; 
			    return;
            }
        }
    }
    
    // ===== Lives =====
    public final void setLives(byte lives) { this.lives = lives; }
    public final byte getLives() { return lives; }
    
    // ===== Level =====
    public static void setLevel(byte lv) {
    	// The value is stored, then capped, so setLevel(5) leaves 3. Values of 3 or less,
    	// including negatives, are kept as given.
    	HeroUnit.level = lv; 
    	HeroUnit.level = lv > 3 ? (byte)3 : HeroUnit.level; 
    }
    public static byte getLevel() { return level; }
    
    // ===== Hero ID =====
    public static void setHeroId(byte id) {
    	HeroUnit.heroId = id; 
    }
    public static byte getHeroId() { return heroId; }

    // The anim shown while the hero is being born: idle down, as the constructor sets it.
    public static byte getStartAction() { return (byte) 2; }
    
    /**
     * Integer division by 3: levels 0 to 2 give tier 0, and level 3 gives tier 1.
     */
    public static byte toTier(byte lv) {
        return (byte) (lv / 3);
    }
    
    
    // ===== Accessor =====
    public final Companion getCompanion() { return companion; }
    public final void requestFire(boolean or) { this.fireRequested = true; }
    public final void setStat(int index, short value) { stats[index] = value; }
    /**
     * The short cast wraps on overflow. For example, 32767 + 1 becomes -32768.
     */
    public final void addStat(int index, short value) { stats[index] = (short)(stats[index] + value); }
    
    // ===== Transform =====
    public final void enterTransform() {
    	// Works only while transforming is already true. It must run once per transform, because a
    	// second call would save the already reduced values, and update would then restore those.
    	if (transforming){

    		savedStats[0] = stats[6];
    		savedStats[1] = stats[4];
    		savedStats[2] = stats[7];
    		savedStats[3] = stats[8];

    		speed = 1;
    		// Integer division: a stat 4 of 10 becomes 3 while transformed. Speed drops to 1 no
    		// matter what stat 6 holds.
    		stats[4] = (short)(savedStats[1]/3);
    		stats[7] = (short) 2;
    		stats[8] = (short) 5;

    	}
    }

    
    // ===== Stat Getter =====
    public final short getStat(int index) { return stats[index]; }
    
    // ===== HP =====
    public final void setHp(short hp) { this.hp = (short)(hp > stats[2] ? stats[2] : hp); }
    public final short getHp() { return hp; }

    /**
     * Both static helpers act on whichever slot findFreeSlot last chose. They need a live hero,
     * because release sets activeSlot to null.
     */
    public static void setSlotState(byte s) {
        activeSlot.setState(s);
    }
    
    public static void useSlot(byte s) {
        activeSlot.use((byte)1);
    }
    
    // ===== Shoot =====
    public final boolean isShooting() { return shooting; }
    public final void setShooting(boolean shooting) { this.shooting = shooting; }
        
    // --- Input ---
    public final void handleInput() {
        // Action 5 is the burst. While it plays, and while the hero is inactive, no input is read.
        if (!active) {return;}
        if (action == 5) {return;}
        // Any new press first snaps the tank to the idle anim for its facing (mode 0 to anim 0,
        // mode 1 to 2, mode 2 to 1/0, mode 3 to 1/1). It also stops movement, so a later branch
        // this frame starts from a standing pose.
        if (HitTester.anyPressed()) {
            HitTester.consume();
            switch (mode) {
                case 0:
                    setAnim((byte) 0, (byte) 0);
                    break;
                case 1:
                    setAnim((byte) 2, (byte) 0);
                    break;
                case 2:
                    setAnim((byte) 1, (byte) 0);
                    break;
                case 3:
                    setAnim((byte) 1, (byte) 1);
                    break;
            }
            action = 0;
            BattleController.activeDirection = -1;
        }

        // A first tap on a direction only faces that way without moving. Note the
        // rectangle-to-mode mapping: dirRects 0, 2, 1, 3 give modes 0, 1, 2, 3. A first tap on the
        // fire button just stops the tank.
        if (HitTester.justPressed(BattleController.hudRects[0]) && canAct()) {
            HitTester.consume();
            
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[0]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 0, (byte) 0);
            mode = 0;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[2]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 2, (byte) 0);
            mode = 1;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[1]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 1, (byte) 0);
            mode = 2;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[3]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 1, (byte) 1);
            mode = 3;
            action = 0;
            BattleController.activeDirection = -1;
        }
        
        // Holding fire takes priority over moving. The walk anim is set only when it changes, so
        // it does not restart every frame. turn moves by speed on each repeat, and activeDirection
        // is set to the same value as mode.
        if (HitTester.held(BattleController.hudRects[0]) && canAct()) {
            fire();
        } else if (HitTester.repeat(BattleController.dirRects[0]) && canAct()) {
            if (animId != 3) {
                setAnim((byte) 3, (byte) 0);
                mode = 0;
                action = 1;
                BattleController.activeDirection = 0;
            }
            turn(0, speed);
        } else if (HitTester.repeat(BattleController.dirRects[2]) && canAct()) {
            if (animId != 5) {
                setAnim((byte) 5, (byte) 0);
                mode = 1;
                action = 1;
                BattleController.activeDirection = 1;
            }
            turn(1, speed);
        } else if (HitTester.repeat(BattleController.dirRects[1]) && canAct()) {
            if (animId != 4 || subType != 0) {
                setAnim((byte) 4, (byte) 0);
                mode = 2;
                action = 1;
                BattleController.activeDirection = 2;
            }
            turn(2, speed);
        } else if (HitTester.repeat(BattleController.dirRects[3]) && canAct()) {
            if (animId != 4 || subType != 1) {
                setAnim((byte) 4, (byte) 1);
                mode = 3;
                action = 1;
                BattleController.activeDirection = 3;
            }
            turn(3, speed);
        }
        
        if (HitTester.held(BattleController.hudRects[1]) && canAct()) {
            // Change card group (4 -> 0, 0 -> 4)
            BattleController.iconFrame = (BattleController.iconFrame + 4) % 8;
            HitTester.consume();
        } else if (HitTester.held(BattleController.hudRects[2]) && canAct()) {
            // The card index is the button offset plus iconFrame. For example, hudRects[4] with
            // iconFrame 4 plays card 6.
            CardManager.getInstance().playCard(0 + BattleController.iconFrame);
            HitTester.consume();
        } else if (HitTester.held(BattleController.hudRects[3]) && canAct()) {
            CardManager.getInstance().playCard(1 + BattleController.iconFrame);
            HitTester.consume();
        } else if (HitTester.held(BattleController.hudRects[4]) && canAct()) {
            CardManager.getInstance().playCard(2 + BattleController.iconFrame);
            HitTester.consume();
        } else if (HitTester.held(BattleController.hudRects[5]) && canAct()) {
            CardManager.getInstance().playCard(3 + BattleController.iconFrame);
            HitTester.consume();
        }
    }

    /**
     * Same facing and moving logic as handleInput, but without the active or burst checks and with
     * no fire or card buttons.
     */
    public final void handleMoveInput() {
        if (HitTester.anyPressed()) {
            HitTester.consume();
            switch (mode) {
                case 0:
                    setAnim((byte) 0, (byte) 0);
                    break;
                case 1:
                    setAnim((byte) 2, (byte) 0);
                    break;
                case 2:
                    setAnim((byte) 1, (byte) 0);
                    break;
                case 3:
                    setAnim((byte) 1, (byte) 1);
                    break;
            }
            action = 0;
            BattleController.activeDirection = -1;
        }

        if (HitTester.justPressed(BattleController.dirRects[0]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 0, (byte) 0);
            mode = 0;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[2]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 2, (byte) 0);
            mode = 1;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[1]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 1, (byte) 0);
            mode = 2;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[3]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 1, (byte) 1);
            mode = 3;
            action = 0;
            BattleController.activeDirection = -1;
        }

        if (HitTester.repeat(BattleController.dirRects[0]) && canAct()) {
            if (animId != 3) {
                setAnim((byte) 3, (byte) 0);
                mode = 0;
                action = 1;
                BattleController.activeDirection = 0;
            }
            turn(0, speed);
        } else if (HitTester.repeat(BattleController.dirRects[2]) && canAct()) {
            if (animId != 5) {
                setAnim((byte) 5, (byte) 0);
                mode = 1;
                action = 1;
                BattleController.activeDirection = 1;
            }
            turn(1, speed);
        } else if (HitTester.repeat(BattleController.dirRects[1]) && canAct()) {
            if (animId != 4 || subType != 0) {
                setAnim((byte) 4, (byte) 0);
                mode = 2;
                action = 1;
                BattleController.activeDirection = 2;
                // turn runs in both branches, so the tank keeps moving whether or not the anim had
                // to change.
                turn(2, speed);
            } else {
                turn(2, speed);
            }
        } else if (HitTester.repeat(BattleController.dirRects[3]) && canAct()) {
            if (animId != 4 || subType != 1) {
                setAnim((byte) 4, (byte) 1);
                mode = 3;
                action = 1;
                BattleController.activeDirection = 3;
            }
            turn(3, speed);
        }
    }

    /**
     * Like handleInput without the active or burst checks and without card buttons. A first tap on
     * fire is only consumed, and holding it fires.
     */
    public final void handleMoveAndFireInput() {
        if (HitTester.anyPressed()) {
            HitTester.consume();
            switch (mode) {
                case 0:
                    setAnim((byte) 0, (byte) 0);
                    break;
                case 1:
                    setAnim((byte) 2, (byte) 0);
                    break;
                case 2:
                    setAnim((byte) 1, (byte) 0);
                    break;
                case 3:
                    setAnim((byte) 1, (byte) 1);
                    break;
            }
            action = 0;
            BattleController.activeDirection = -1;
        }

        if (HitTester.justPressed(BattleController.hudRects[0]) && canAct()) {
            HitTester.consume();
        } else if (HitTester.justPressed(BattleController.dirRects[0]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 0, (byte) 0);
            mode = 0;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[2]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 2, (byte) 0);
            mode = 1;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[1]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 1, (byte) 0);
            mode = 2;
            action = 0;
            BattleController.activeDirection = -1;
        } else if (HitTester.justPressed(BattleController.dirRects[3]) && canAct()) {
            HitTester.consume();
            setAnim((byte) 1, (byte) 1);
            mode = 3;
            action = 0;
            BattleController.activeDirection = -1;
        }

        if (HitTester.held(BattleController.hudRects[0]) && canAct()) {
            fire();
        } else if (HitTester.repeat(BattleController.dirRects[0]) && canAct()) {
            if (animId != 3) {
                setAnim((byte) 3, (byte) 0);
                mode = 0;
                action = 1;
                BattleController.activeDirection = 0;
            }
            turn(0, speed);
        } else if (HitTester.repeat(BattleController.dirRects[2]) && canAct()) {
            if (animId != 5) {
                setAnim((byte) 5, (byte) 0);
                mode = 1;
                action = 1;
                BattleController.activeDirection = 1;
            }
            turn(1, speed);
        } else if (HitTester.repeat(BattleController.dirRects[1]) && canAct()) {
            if (animId != 4 || subType != 0) {
                setAnim((byte) 4, (byte) 0);
                mode = 2;
                action = 1;
                BattleController.activeDirection = 2;
                turn(2, speed);
            } else {
                turn(2, speed);
            }
        } else if (HitTester.repeat(BattleController.dirRects[3]) && canAct()) {
            if (animId != 4 || subType != 1) {
                setAnim((byte) 4, (byte) 1);
                mode = 3;
                action = 1;
                BattleController.activeDirection = 3;
            }
            turn(3, speed);
        }
    }

    /**
     * Reads only the first card button (hudRects[2]), which plays card iconFrame + 0.
     */
    public final void handleSlot2Input() {
        if (HitTester.held(BattleController.hudRects[2]) && canAct()) {
            CardManager.getInstance().playCard(0 + BattleController.iconFrame);
            HitTester.consume();
        }
    }

    /**
     * Reads only the last card button (hudRects[5]), which plays card iconFrame + 3.
     */
    public final void handleSlot5Input() {
        if (HitTester.held(BattleController.hudRects[5]) && canAct()) {
            CardManager.getInstance().playCard(3 + BattleController.iconFrame);
            HitTester.consume();
        }
    }

    /**
     * Paints, in order: the transform effect, the HP bar (only while active) and, during a burst,
     * the burst effect.
     */
    public final void draw(Graphics g) {
        // ===== Effect =====
        
        if (showEffect) {
            variationEffect.draw(g, self.x, self.y);
        }

        // ===== HP Bar =====
        if (active) {
            int barW = 40, barH = 3;
            // A 40 by 3 frame centred on self.x, 32 pixels above the tank.
            int sx = self.x - barW/2, sy = self.y - 32;
            // Integer math multiplies before dividing, so hp 50 of 100 gives 20 of 40 pixels. A
            // result of 0 or less skips the fill lines.
            int bar = barW * hp / stats[2];
            g.setColor(0xFFFFFF);
            g.drawRect(sx, sy, barW, barH);
            int[] HP_COLORS = {0xE59B28, 0xEE681B, 0xF53F10, 0xF53A0E, 0xE59B28};
            // The fill covers rows 1 and 2 inside the frame. With barH 3, these rows take
            // HP_COLORS[0] and HP_COLORS[1].
            for (int i = 1; i < barH; i++) {
                if(i < (HP_COLORS.length - 1))
                    g.setColor(HP_COLORS[i - 1]);
                if (bar>0) {g.drawLine(sx + 1, sy + i, sx + bar - 1, sy + i);}
            }
        }
        
        if (action == 5) {
            // Drawn 10 pixels above the tank's centre for as long as action stays 5.
            burstEffect.draw(g,self.x, self.y-10);
        }

    }
    
    // --- Update ---
    @Override
	protected final void update() {

        // Nothing below runs while inactive, including the cooldown countdown and the companion
        // follow.
        if (!active) return;
        
        // Each frame advances the transform effect, hides it from frame 5, and counts down 200
        // frames. At 0 it reloads animName into the player tank held by BattleController,
        // reapplies its current anim, and restores the saved speed and stats.
        if (transforming) {
            variationEffect.update();
            if (variationEffect.isAtFrame(5)) showEffect = false;
            transformTimer--;
            if (transformTimer <= 0) {
                Animation.load(animName, (byte)0, BattleController.playerTank.self);
                BattleController.playerTank.setAnim(BattleController.playerTank.mode,
                    (byte)(BattleController.playerTank.mode == 1 && BattleController.playerTank.subType==1?1:0));
                
                // restore stats
                speed = (byte) savedStats[0];
                stats[4] = savedStats[1];
                stats[7] = savedStats[2];
                stats[8] = savedStats[3];

                transformTimer = 200;
                transforming = false;
            }
            
        }
        // Action 5 is the burst. When its effect reaches frame 5, the hero goes inactive, loses a
        // life and gets 200 frames of cooldown. A running transform is ended early, with stats
        // restored and the timer set to 50. LevelState.tick(1) runs on every burst frame,
        // including the last one.
        switch(action) {
        case 5:
            burstEffect.update();
            if (burstEffect.isAtFrame(5)) {
                active = false;
                showEffect = false;
                lives--;
                action=0;
                cooldown = 200;
                if (transforming) {
                	Animation.load(animName, (byte) 0, BattleController.playerTank.self);
                    int pm = BattleController.playerTank.mode;        // 保存一下
                    int ps = (pm==1 && BattleController.playerTank.subType==1) ? 1 : 0;
                    BattleController.playerTank.setAnim((byte) pm, (byte) ps);
                    // restore stats
                    speed = (byte) savedStats[0];
                    stats[4] = savedStats[1];
                    stats[7] = savedStats[2];
                    stats[8] = savedStats[3];

                    transformTimer = 50;
                	transforming = false;
                }
                
                // Cards are refreshed after a burst only when a companion exists.
                if (this.companion!=null) {
                    CardManager.getInstance().refresh();
                } 
                // For example, a burst with lives at 0 leaves -1. That is clamped to 0, the
                // time-up flag is set and the scene changes to 13.
                if(lives < 0) {
                	lives = 0;
            		BattleController.setTimeUp(true);
                    GameCanvas.changeScene((byte) 13);
                    System.out.println("******GAME-OVER******");
                }
            }
            LevelState.tick((short)1);

            break;
        }
        
        // update returns early while inactive, so after a burst the cooldown drops once that frame
        // (200 to 199). The rest counts down only after the hero is active again.
        if (cooldown > 0) {
            cooldown--;
        }
        
        // Each frame, the companion is moved to the hero's position while it is active.
        if (companion.active) {
            companion.follow(self.x, self.y);
        }
    }
    
    /**
     * Frees both slots and the three effects. It also nulls the static activeSlot and instance, so
     * getInstance must build a new hero before the slot helpers are used again.
     */
    @Override
    protected final void release() {
        // release owned slots
        for (int i = 0; i < slots.length; i++) {
            slots[i].release();
            slots[i] = null;
        }
        slots = null;
        activeSlot = null;
        instance = null;

        if (selfEffect != null) {
            selfEffect.release();
            selfEffect = null;
        }
        if (variationEffect != null) {
            variationEffect.release();
            variationEffect = null;
        }
        if (burstEffect != null) {
            burstEffect.release();
            burstEffect = null;
        }
        
    }

	/**
	 * True while frames of the post-burst cooldown remain.
	 */
	public final boolean isCoolingDown() {
		if (cooldown>0) return true;
		return false;
	}
}
