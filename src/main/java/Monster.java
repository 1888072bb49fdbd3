/*
 * Runs one enemy from spawn to death: spawn places it and sets its stats from the EnemySprites
 * tables, and each draw call both advances its behaviour and renders it. Behaviour is a state
 * machine in state: 0 walks toward the player; 1 and 2 are melee attacks; 3 blocks; 4 flinches; 5
 * knocks down or kills; 6, 7 and 8 are the timed special actions of kinds 4, 5 and 6. Reaching 5
 * with no health left ends in game.updateWave. hit and setState change the state from outside,
 * kill and reset park it at -1, and chase and updateState read and change the player fields on
 * GameScreen. spawn must run before draw, because placeAtSpawn loads the sprite sheets that draw
 * indexes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster {

    /**
     * Picks one of six fixed start positions in placeAtSpawn; any value outside 0..5 falls back to
     * the left middle one.
     */
    private int spawnPoint = 0;
    public int health = 0;
    public int posX = 0;
    public int posY = 0;
    /**
     * Column counter into the current sheet, also used as a tick count in states 3 and 4. While
     * walking, 0..4 is the upper row and 5..9 the lower row.
     */
    private int frame = 0;
    public int kind = 0;
    public int state = 0;
    /**
     * Time of the last attack or return to walking; isPlayerNear refuses to report the player near
     * until 1500 ms have passed since it.
     */
    private long stateTime = 0L;
    /**
     * Set only after a knockdown ends with health at or below zero; it switches state 5 from the
     * knockback arc to the blinking removal phase.
     */
    private boolean dying = false;
    private double healthRatio = 0.0D;
    private boolean facingRight = false;
    /**
     * Column in the attack sheets: 0..2 or 3..5 for attack 1, and 0..3 or 4..7 for attack 2, with
     * the upper range used when facing right.
     */
    private int animFrame = 0;
    /**
     * Size of one cell of the down sheet, set by prepareDownFrames; used only in state 5.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    public int height;
    public int width;
    /**
     * -10 in shotX and shotY means no shot is in flight; fireProjectile only fires while shotX is
     * negative.
     */
    public int shotX = -10;
    public int shotY = -10;
    public boolean shotRight = false;
    /**
     * Counts draw calls in state 5: the pause at the bottom of a knockdown, then the blink and
     * removal delay.
     */
    private int timer = 0;
    /**
     * Start of the cooldown for the special actions, and of the time limit for leaving states 6, 7
     * and 8.
     */
    private long lastActionTime = 0L;
    public boolean active = false;
    /**
     * X positions of the lightning bolts, set in strikeLightning and drawn in state 8; allocated
     * on the first strike.
     */
    private int[] boltX = null;
    private Image boltImage = null;
    /**
     * Milliseconds after spawnTime before draw shows or moves this monster at all.
     */
    private int delay = 0;
    private long spawnTime = 0L;
    private boolean repositionNeeded = false;
    private long lastRepositionTime = 0L;
    /**
     * Static, so every Monster uses whichever GameScreen was passed to the most recent
     * constructor.
     */
    public static GameScreen game = null;

    public Monster(GameScreen game) {
        Monster.game = game;
    }

    public final void spawn(int spawnPoint, int monsterKind, int spawnDelay) {
        this.spawnPoint = spawnPoint;
        kind = monsterKind;
        // placeAtSpawn must come first because it sets health and width, which the ratio below
        // uses. For example, a 30 px wide frame and 20 hit points give 1.5 px per point.
        placeAtSpawn();
        // health bar pixels per hit point
        healthRatio = (double) EnemySprites.walkFrameWidths[kind] / health;
        shotRight = false;
        timer = 0;
        frame = 0;
        dying = false;
        shotX = -10;
        shotY = -10;
        animFrame = 0;
        state = 0;
        active = true;
        // Both timestamps start now, so the first melee check waits 1500 ms and special actions
        // wait their full cooldown.
        lastActionTime = System.currentTimeMillis();
        stateTime = System.currentTimeMillis();
        delay = spawnDelay;
        spawnTime = System.currentTimeMillis();
    }

    public final void kill(boolean playerKilled) {
        // Only a kill by the player can drop a bottle, and only when randomBelow(3) returns 0. The
        // bottle type comes from randomBelow(4). It is placed at the horizontal middle of the walk
        // frame, 10 px above the bottom.
        if (playerKilled && GameScreen.mainCanvas.randomBelow(3) == 0) {
            GameScreen.instance.spawnBottleAt(GameScreen.mainCanvas.randomBelow(4), posX + EnemySprites.walkFrameWidths[kind] / 2, posY + (height - 10));
        }
        active = false;
        state = -1;
    }

    /**
     * Parks the monster like kill, with no drop, and also clears the animation counters so the
     * next spawn starts clean.
     */
    public final void reset() {
        active = false;
        state = -1;
        animFrame = 0;
        timer = 0;
        frame = 0;
    }

    private void placeAtSpawn() {
        switch (spawnPoint) {
            case 0:
                posX = EnemySprites.leftSpawnTop[0];
                posY = EnemySprites.leftSpawnTop[1];
                break;

            case 1:
                posX = EnemySprites.leftSpawnMid[0];
                posY = EnemySprites.leftSpawnMid[1];
                break;

            case 2:
                posX = EnemySprites.leftSpawnLow[0];
                posY = EnemySprites.leftSpawnLow[1];
                break;

            case 3:
                posX = EnemySprites.rightSpawnTop[0];
                posY = EnemySprites.rightSpawnTop[1];
                break;

            case 4:
                posX = EnemySprites.rightSpawnMid[0];
                posY = EnemySprites.rightSpawnMid[1];
                break;

            case 5:
                posX = EnemySprites.rightSpawnLow[0];
                posY = EnemySprites.rightSpawnLow[1];
                break;

            default:
                posX = EnemySprites.leftSpawnMid[0];
                posY = EnemySprites.leftSpawnMid[1];
                break;
        }
        // health is refilled here and not in spawn, so a reused Monster always starts at its
        // kind's full hit points.
        health = EnemySprites.hitPoints[kind];
        // Kind 5 never gets the block and flinch sheets; hit never puts kind 5 into states 3 or 4,
        // which are the only ones that draw them.
        if (kind != 5) {
            prepareBlockFrames();
            prepareOuchFrames();
        }
        prepareDownFrames();
        // If the sheet was already loaded, state becomes -1 here, but spawn sets state to 0 right
        // after this returns.
        if (EnemySprites.walkImages[kind] == null) {
            EnemySprites.loadWalk(kind);
        } else {
            state = -1;
        }
        height = EnemySprites.walkFrameHeights[kind];
        width = EnemySprites.walkFrameWidths[kind];
        frame = 0;
    }

    private void drawHealthBar(Graphics g) {
        g.setColor(0xff0000);
        // The red bar spans the full frame width, and the green bar over it is healthRatio *
        // health wide. At 1.5 px per point and 12 health, 18 of 30 px are green.
        g.fillRect(posX, posY - 3, width, 3);
        g.setColor(0xff00);
        g.fillRect(posX, posY - 3, (int) (healthRatio * health), 3);
    }

    public final void draw(Graphics g) {
        // Does nothing until spawn has made the monster active and its delay has passed since the
        // spawn.
        if (active && System.currentTimeMillis() - spawnTime >= delay) {
            GameScreen.clipGameArea();
            // The shot is handled before the state switch, so it keeps flying whatever the monster
            // is doing. Contact is checked before each 6 px step, and once shotX leaves 0..249 it
            // goes back to -10 so another shot can be fired.
            if (shotX >= 0 && shotX < 250) {
                updateProjectile();
                g.setColor(0xff0000);
                g.fillRoundRect(shotX, shotY, 5, 5, 20, 20);
                if (shotRight) {
                    shotX += 6;
                } else {
                    shotX -= 6;
                }
            } else {
                shotY = -10;
                shotX = -10;
            }
            switch (state) {
                case 0: {
                    // Kind 5 never calls chase. Instead it jumps to the left or right screen edge
                    // and sits on the floor, then returns early, skipping the shared walk drawing
                    // below.
                    if (kind == 5) {
                        // this kind jumps to a random screen edge every 10 seconds
                        if (System.currentTimeMillis() - lastRepositionTime > 10000L) {
                            lastRepositionTime = System.currentTimeMillis();
                            repositionNeeded = true;
                        }
                        if (repositionNeeded) {
                            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                                posX = 176 - width;
                            } else {
                                posX = 0;
                            }
                            posY = 160 - height + 5;
                            repositionNeeded = false;
                        }
                        drawHealthBar(g);
                        g.setClip(posX, posY, width, height);
                        int drawY = posY;
                        if (facingRight) {
                            drawY -= height;
                        }
                        g.drawImage(EnemySprites.walkImages[kind], posX, drawY, 0);
                        updateState();
                        return;
                    }
                    // While paused the monster stops moving but is still drawn.
                    if (!GameScreen.isPaused()) {
                        chase();
                    }
                    drawHealthBar(g);
                    g.setClip(posX, posY, width, height);
                    int drawY = posY;
                    // The walk sheet has two rows of five cells. The image is shifted left by
                    // whole cells and, for frames 5..9, up one row, and the clip shows one cell.
                    // Frame 7 is drawn 2 * width to the left and height higher.
                    if (frame >= 5) {
                        drawY -= height;
                    }
                    g.drawImage(EnemySprites.walkImages[kind], posX - width * (frame % 5), drawY, 0);
                    break;
                }

                case 1: {
                    drawHealthBar(g);
                    EnemySprites.loadHit(kind, 1);
                    // From rest, a right-facing attack shows columns 1 and 2 over two calls. A
                    // left-facing one goes 3, 4, 5 the first time and then 4, 5, because it resets
                    // to 3.
                    if (facingRight) {
                        if (animFrame >= 0 && animFrame < 2) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                    } else if (animFrame >= 3 && animFrame < 5) {
                        animFrame++;
                    } else {
                        animFrame = 3;
                    }
                    // Bottom-aligns the taller or shorter attack frame with the walk frame. The
                    // left-facing attack is drawn 20 px further left.
                    int drawY = posY + (height - EnemySprites.hitFrameHeights[kind]);
                    int drawX = posX;
                    if (!facingRight) {
                        drawX = posX - 20;
                    }
                    g.setClip(drawX, drawY, EnemySprites.hitFrameWidths[kind], EnemySprites.hitFrameHeights[kind]);
                    if (animFrame >= 3) {
                        drawY -= EnemySprites.hitFrameHeights[kind];
                    }
                    g.drawImage(EnemySprites.hit1Images[kind], drawX - EnemySprites.hitFrameWidths[kind] * (animFrame % 3), drawY, 0);
                    // Damage lands once, on the last column. The return to state 0 then restarts
                    // stateTime, so the next attack waits another 1500 ms.
                    if (animFrame == 2 || animFrame == 5) {
                        if (state != 3) {
                            GameScreen.takeDamage(EnemySprites.attackDamages[kind]);
                        }
                        state = 0;
                        stateTime = System.currentTimeMillis();
                        if (animFrame == 2) {
                            animFrame = 0;
                        }
                        if (animFrame == 5) {
                            animFrame = 3;
                        }
                    }
                    break;
                }

                case 2: {
                    drawHealthBar(g);
                    EnemySprites.loadHit(kind, 2);
                    // Same scheme as attack 1 with a four-column sheet: columns 0..3 facing right,
                    // 4..7 facing left, drawn 30 px further left, with damage on column 3 or 7.
                    if (facingRight) {
                        if (animFrame >= 0 && animFrame < 3) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                    } else if (animFrame >= 4 && animFrame < 7) {
                        animFrame++;
                    } else {
                        animFrame = 4;
                    }
                    int drawY = posY + (height - EnemySprites.hit2FrameHeights[kind]);
                    int drawX = posX;
                    if (!facingRight) {
                        drawX = posX - 30;
                    }
                    g.setClip(drawX, drawY, EnemySprites.hit2FrameWidths[kind], EnemySprites.hit2FrameHeights[kind]);
                    if (animFrame >= 4) {
                        drawY -= EnemySprites.hit2FrameHeights[kind];
                    }
                    g.drawImage(EnemySprites.hit2Images[kind], drawX - EnemySprites.hit2FrameWidths[kind] * (animFrame % 4), drawY, 0);
                    if (animFrame == 3 || animFrame == 7) {
                        if (state != 3) {
                            GameScreen.takeDamage(EnemySprites.attackDamages[kind]);
                        }
                        state = 0;
                        stateTime = System.currentTimeMillis();
                        if (animFrame == 3) {
                            animFrame = 0;
                        }
                        if (animFrame == 7) {
                            animFrame = 4;
                        }
                    }
                    break;
                }

                case 3:
                    drawHealthBar(g);
                    // The block sheet holds two poses stacked; the upper one is shown facing right
                    // and the lower one facing left.
                    g.setClip(posX, posY, EnemySprites.blockImages[kind].getWidth(), EnemySprites.blockImages[kind].getHeight() / 2);
                    if (facingRight) {
                        g.drawImage(EnemySprites.blockImages[kind], posX, posY, 0);
                    } else {
                        g.drawImage(EnemySprites.blockImages[kind], posX, posY - EnemySprites.blockImages[kind].getHeight() / 2, 0);
                    }
                    // hit zeroes frame on entering a block, so the pose holds for 11 draw calls
                    // before walking resumes.
                    frame++;
                    if (frame > 10) {
                        state = 0;
                        stateTime = System.currentTimeMillis();
                        frame = 0;
                    }
                    break;

                case 4:
                    drawHealthBar(g);
                    // Bottom-aligned like the attacks. Kind 6 uses the upper half of the ouch
                    // sheet when facing right, while every other kind uses it when facing left.
                    g.setClip(posX, posY + (height - EnemySprites.ouchImages[kind].getHeight() / 2), EnemySprites.ouchImages[kind].getWidth(), EnemySprites.ouchImages[kind].getHeight() / 2);
                    if (kind == 6) {
                        if (facingRight) {
                            g.drawImage(EnemySprites.ouchImages[kind], posX, posY + (height - EnemySprites.ouchImages[kind].getHeight() / 2), 0);
                        } else {
                            g.drawImage(EnemySprites.ouchImages[kind], posX, (posY + (height - EnemySprites.ouchImages[kind].getHeight() / 2)) - EnemySprites.ouchImages[kind].getHeight() / 2, 0);
                        }
                    } else if (!facingRight) {
                        g.drawImage(EnemySprites.ouchImages[kind], posX, posY + (height - EnemySprites.ouchImages[kind].getHeight() / 2), 0);
                    } else {
                        g.drawImage(EnemySprites.ouchImages[kind], posX, (posY + (height - EnemySprites.ouchImages[kind].getHeight() / 2)) - EnemySprites.ouchImages[kind].getHeight() / 2, 0);
                    }
                    // Blood shows only on ticks 0..2, stepping one cell of the three-cell strip
                    // per tick. Each tick picks one of two images at random, and the splash sits a
                    // third of the way in when facing left.
                    if (frame < 3) {
                        if (facingRight) {
                            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                                g.setClip(posX, posY, GameScreen.bloodWidth, GameScreen.bloodHeight);
                                g.drawImage(GameScreen.bloodTop1, posX - GameScreen.bloodWidth * frame, posY, 0);
                            } else {
                                g.setClip(posX, posY, GameScreen.bloodWidth, GameScreen.bloodHeight);
                                g.drawImage(GameScreen.bloodTop2, posX - GameScreen.bloodWidth * frame, posY, 0);
                            }
                        } else {
                            int drawX = posX + width / 3;
                            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                                g.setClip(drawX, posY, GameScreen.bloodWidth, GameScreen.bloodHeight);
                                g.drawImage(GameScreen.bloodBottom1, drawX - GameScreen.bloodWidth * frame, posY, 0);
                            } else {
                                g.setClip(drawX, posY, GameScreen.bloodWidth, GameScreen.bloodHeight);
                                g.drawImage(GameScreen.bloodBottom2, drawX - GameScreen.bloodWidth * frame, posY, 0);
                            }
                        }
                    }
                    frame++;
                    // Walking resumes at the first cell of the current facing row, but stateTime
                    // is not refreshed here, so the 1500 ms attack wait still counts from the
                    // earlier change.
                    if (frame > 10) {
                        state = 0;
                        if (facingRight) {
                            frame = 0;
                        } else {
                            frame = 5;
                        }
                    }
                    break;

                case 5:
                    // Kinds 5 and 6 have no knockback arc. The sheet column is frame / 3 and frame
                    // rises every third tick, so the column changes every nine ticks. After 31
                    // ticks the wave is updated and the monster walks again.
                    if (kind == 6 || kind == 5) {
                        if (timer > 30) {
                            game.updateWave();
                            state = 0;
                            if (facingRight) {
                                frame = 0;
                            } else {
                                frame = 5;
                            }
                        } else {
                            g.setClip(posX, posY + (height - frameHeight), frameWidth, frameHeight);
                            int drawX = posX - frameWidth * (frame / 3);
                            int drawY = posY + (height - frameHeight);
                            if (!facingRight) {
                                drawY -= frameHeight;
                            }
                            if (timer % 3 == 0) {
                                frame++;
                            }
                            g.drawImage(EnemySprites.downImages[kind], drawX, drawY, 0);
                        }
                        timer++;
                    } else {
                        if (!dying) {
                            // Knockback arc: frames 0..2 rise and 3..5 fall, 2 px per step away
                            // from the facing side, for a net 12 px sideways and no net vertical
                            // change.
                            if (facingRight) {
                                if (frame < 3) {
                                    posX -= 2;
                                    posY -= 2;
                                } else if (frame < 6) {
                                    posX -= 2;
                                    posY += 2;
                                }
                            } else if (frame < 3) {
                                posX += 2;
                                posY -= 2;
                            } else if (frame < 6) {
                                posX += 2;
                                posY += 2;
                            }
                        }
                        // Columns are frame / 3, so frames 0..2 show column 0, 3..5 column 1, and
                        // so on. Unlike kinds 5 and 6, the lower row is used when facing right.
                        g.setClip(posX, posY + (height - frameHeight), frameWidth, frameHeight);
                        int drawX = posX - frameWidth * (frame / 3);
                        int drawY = posY + (height - frameHeight);
                        if (facingRight) {
                            drawY -= frameHeight;
                        }
                        if (dying) {
                            // blink before disappearing
                            if (timer <= 15 || game.frameCount % 3 == 0) {
                                g.drawImage(EnemySprites.downImages[kind], drawX, drawY, 0);
                            }
                            timer++;
                            // Removal takes 31 ticks after dying is set; updateWave is called
                            // once, then state 0.
                            if (timer > 30) {
                                game.updateWave();
                                state = 0;
                                if (facingRight) {
                                    frame = 0;
                                } else {
                                    frame = 5;
                                }
                            }
                        } else {
                            g.drawImage(EnemySprites.downImages[kind], drawX, drawY, 0);
                            // At frame 6 a dead monster switches to dying. A live one holds that
                            // frame for 11 ticks, because timer runs from 0 to 10 with no frame
                            // step, then plays frames 7..15 and gets up.
                            if (frame >= 6) {
                                if (health <= 0) {
                                    dying = true;
                                    timer = 0;
                                    break;
                                }
                                if (timer <= 10) {
                                    timer++;
                                    break;
                                }
                                if (frame >= 15) {
                                    state = 0;
                                    stateTime = System.currentTimeMillis();
                                    if (facingRight) {
                                        frame = 0;
                                    } else {
                                        frame = 5;
                                    }
                                    break;
                                }
                            }
                            frame++;
                        }
                    }
                    break;

                case 6: {
                    // The pose after firing lasts until 3000 ms have passed since fireProjectile
                    // set lastActionTime.
                    if (System.currentTimeMillis() - lastActionTime > 3000L) {
                        state = 0;
                        lastActionTime = System.currentTimeMillis();
                    }
                    drawHealthBar(g);
                    if (EnemySprites.walkImages[kind] == null) {
                        EnemySprites.loadWalk(kind);
                    }
                    g.setClip(posX, posY, width, height);
                    int drawY = posY;
                    // Because frame is forced to 0 or 5 just before the row test, this state
                    // freezes on the first walk cell of the facing row.
                    if (facingRight) {
                        frame = 0;
                    } else {
                        frame = 5;
                    }
                    if (frame >= 5) {
                        drawY -= height;
                    }
                    g.drawImage(EnemySprites.walkImages[kind], posX - width * (frame % 5), drawY, 0);
                    break;
                }

                case 7: {
                    // Kind 5's pose after raiseShield. updateState skips raiseShield while state
                    // is 7, so only this 3000 ms limit ends the pose.
                    if (System.currentTimeMillis() - lastActionTime > 3000L) {
                        state = 0;
                        lastActionTime = System.currentTimeMillis();
                    }
                    drawHealthBar(g);
                    if (EnemySprites.walkImages[kind] == null) {
                        EnemySprites.loadWalk(kind);
                    }
                    g.setClip(posX, posY, width, height);
                    int drawY = posY;
                    if (!facingRight) {
                        drawY -= height;
                    }
                    // Always shows the second walk column, in the lower row when facing left, as
                    // in state 0 for kind 5.
                    g.drawImage(EnemySprites.walkImages[kind], posX - width, drawY, 0);
                    updateState();
                    break;
                }

                case 8: {
                    if (boltX != null) {
                        g.setColor(0xff0000);
                        for (int i = 0; i < boltX.length; i++) {
                            // Each bolt gets a new height of 40 plus randomBelow(30) on every
                            // call, so the bolts flicker. Their x stays fixed from the strike.
                            g.drawImage(boltImage, boltX[i], 40 + GameScreen.mainCanvas.randomBelow(30), 0);
                        }
                    }
                    // The bolts show for 1000 ms after strikeLightning, then walking resumes.
                    if (System.currentTimeMillis() - lastActionTime > 1000L) {
                        state = 0;
                        lastActionTime = System.currentTimeMillis();
                    }
                    drawHealthBar(g);
                    if (EnemySprites.walkImages[kind] == null) {
                        EnemySprites.loadWalk(kind);
                    }
                    g.setClip(posX, posY, width, height);
                    int drawY = posY;
                    g.drawImage(EnemySprites.walkImages[kind], posX - width * (frame % 5), drawY, 0);
                    break;
                }

                default:
                    break;
            }
        }
    }

    public final void hit(int damage) {
        // The block roll comes before the damage, so a hit that starts a block is already cut to a
        // third. With integer division a 10-point hit costs 3, and a 2-point hit costs nothing.
        if (kind != 5 && kind != 6 && GameScreen.mainCanvas.randomBelow(3) == 0) {
            state = 3;
            frame = 0;
        }
        // a blocked hit deals a third of the damage
        if (state == 3) {
            health -= damage / 3;
        } else {
            health -= damage;
        }
        // Health landing within 1 of half the maximum knocks the monster down; e.g. a maximum of
        // 20 gives the open range 8..12, so 9, 10 and 11 trigger it. A hit that skips over that
        // window only flinches, and a blocked one keeps the block pose.
        if (health > EnemySprites.hitPoints[kind] / 2 - 2 && health < EnemySprites.hitPoints[kind] / 2 + 2) {
            if (kind != 6 && kind != 5) {
                state = 5;
                if (frame != 0) {
                    frame = 0;
                }
                timer = 0;
            }
        } else if (kind != 5 && state != 3) {
            state = 4;
        }
        // Zero health forces state 5 even for kinds 5 and 6. frame and timer are zeroed only when
        // frame is nonzero, so a hit landing at frame 0 keeps the current timer.
        if (health <= 0) {
            System.out.println(spawnPoint + " Zdoh");
            state = 5;
            dying = false;
            if (frame != 0) {
                frame = 0;
                timer = 0;
            }
        }
    }

    public final void setState(int newState) {
        // Requests are ignored while knocked down or dying, so the state 5 sequence always runs to
        // its end.
        if (state != 5) {
            state = newState;
            if (frame != 0) {
                frame = 0;
            }
            timer = 0;
        }
        // For kinds 5 and 6 a resulting state 5, whether it was passed in or already current,
        // turns into walking.
        if ((kind == 5 || kind == 6) && state == 5) {
            state = 0;
        }
    }

    private void prepareDownFrames() {
        if (EnemySprites.downImages[kind] == null) {
            EnemySprites.loadDown(kind);
            System.out.println("*****loadDown*****");
        }
        // The down sheet holds two rows, one per facing. The number of columns depends on the
        // kind: 3 for kind 6, 6 for kinds 5 and 7, and 5 for the rest.
        frameHeight = EnemySprites.downImages[kind].getHeight() / 2;
        if (kind == 6) {
            frameWidth = EnemySprites.downImages[kind].getWidth() / 3;
        } else if (kind == 5) {
            frameWidth = EnemySprites.downImages[kind].getWidth() / 6;
        } else if (kind == 7) {
            frameWidth = EnemySprites.downImages[kind].getWidth() / 6;
        } else {
            frameWidth = EnemySprites.downImages[kind].getWidth() / 5;
        }
        frame = 0;
    }

    private void prepareBlockFrames() {
        // Kind 6 never loads a block sheet; hit never blocks with kind 6, so state 3 does not draw
        // it.
        if (kind != 6) {
            if (EnemySprites.blockImages[kind] == null) {
                EnemySprites.loadBlock(kind);
                System.out.println("*****loadBlock*****");
            }
            frame = 0;
        }
    }

    private void prepareOuchFrames() {
        if (EnemySprites.ouchImages[kind] == null) {
            EnemySprites.loadOuch(kind);
            System.out.println("*****loadOuch*****");
        }
        frame = 0;
    }

    private void chase() {
        // The player box is 43 x 55. The monster steps left only when the player's right edge is
        // left of its left edge, and right only when the player's left edge is past its right
        // edge. Each step happens on a 1-in-2 roll, so the average speed is 1 px per call.
        if (GameScreen.playerX + 43 < posX) {
            facingRight = false;
            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                switch (kind) {
                    case 1:
                        posX -= 2;
                        break;

                    case 5:
                        posX -= 2;
                        break;

                    default:
                        posX -= 2;
                        break;
                }
                // Walking left cycles frames 5..9 and walking right 0..4; leaving a range snaps
                // back to its first cell.
                if (frame >= 5 && frame < 9) {
                    frame++;
                } else {
                    frame = 5;
                }
            }
        }
        if (GameScreen.playerX > posX + width) {
            facingRight = true;
            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                switch (kind) {
                    case 1:
                        posX += 2;
                        break;

                    case 5:
                        posX += 2;
                        break;

                    default:
                        posX += 2;
                        break;
                }
                if (frame >= 0 && frame < 4) {
                    frame++;
                } else {
                    frame = 0;
                }
            }
        }
        // Vertical moves line up the monster's bottom with the player's feet within 1 px. Kind 1
        // moves 2 px, kind 5 moves 1 px and the others 3 px, each on a 1-in-2 roll.
        if (GameScreen.playerY + 55 - 1 > posY + height) {
            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                switch (kind) {
                    case 1:
                        posY += 2;
                        break;

                    case 5:
                        posY++;
                        break;

                    default:
                        posY += 3;
                        break;
                }
                if (frame >= 5 && frame < 9) {
                    frame++;
                } else if (frame >= 0 && frame < 4) {
                    frame++;
                }
                // Vertical steps wrap at 4 and 9, so moving only up or down cycles cells 0..3 or
                // 5..8.
                if (frame == 4) {
                    frame = 0;
                } else if (frame == 9) {
                    frame = 5;
                }
            }
        }
        if (GameScreen.playerY + 55 + 1 < posY + height) {
            if (GameScreen.mainCanvas.randomBelow(2) == 0) {
                switch (kind) {
                    case 1:
                        posY -= 2;
                        break;

                    case 5:
                        posY--;
                        break;

                    default:
                        posY -= 3;
                        break;
                }
                if (frame >= 5 && frame < 9) {
                    frame++;
                } else if (frame >= 0 && frame < 4) {
                    frame++;
                }
                if (frame == 4) {
                    frame = 0;
                } else if (frame == 9) {
                    frame = 5;
                }
            }
        }
        updateState();
    }

    private void updateState() {
        // When the player is in reach, kinds 0..4 and 7 pick attack 1 or 2 at random, kind 6
        // always picks attack 1, and kind 5 stays walking. stateTime restarts in every case, so
        // the next check is 1500 ms later.
        if (isPlayerNear()) {
            switch (kind) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                    state = GameScreen.mainCanvas.randomBelow(2) + 1;
                    break;

                case 6:
                    state = 1;
                    break;

                default:
                    break;
            }
            // the second attack pushes the player back
            if (state == 2) {
                // Attack 2 shoves the player 5 px away from the monster, but not past x 171 on the
                // right or 5 on the left.
                if (GameScreen.playerX >= posX + width) {
                    if (GameScreen.playerX < 171) {
                        GameScreen.playerX += 5;
                    }
                } else if (GameScreen.playerX + 43 < posX && GameScreen.playerX > 5) {
                    GameScreen.playerX -= 5;
                }
            }
            stateTime = System.currentTimeMillis();
            return;
        }
        // Out of reach, only kinds 4, 5 and 6 act, with a shot, a shield or lightning. Lightning
        // also needs a 1-in-4 roll on each call.
        switch (kind) {
            case 4:
                fireProjectile();
                return;

            case 5:
                if (state != 7) {
                    raiseShield();
                    return;
                }
                break;

            case 6:
                if (GameScreen.mainCanvas.randomBelow(4) == 0 && state != 8) {
                    strikeLightning();
                }
                break;

            default:
                break;
        }
    }

    private void strikeLightning() {
        // Needs the monster inside x 1..156 and 5000 ms since the last special action. Each bolt
        // whose x lands inside the player's 43 px span deals damage, so one strike can hit up to
        // three times.
        if (posX > 0 && posX <= 156 && System.currentTimeMillis() - lastActionTime > 5000L) {
            state = 8;
            lastActionTime = System.currentTimeMillis();
            System.out.println("MOLNIA");
            if (boltImage == null) {
                boltImage = GameApp.loadImage("/img/ai/anubis/molnia.png");
            }
            if (boltX == null) {
                boltX = new int[3];
            }
            for (int i = 0; i < boltX.length; i++) {
                boltX[i] = GameScreen.mainCanvas.randomBelow(176);
                if (boltX[i] >= GameScreen.playerX && boltX[i] <= GameScreen.playerX + 43) {
                    GameScreen.takeDamage(EnemySprites.attackDamages[kind]);
                    System.out.println("SET DAMAGE");
                }
            }
        }
    }

    private void raiseShield() {
        // Only acts inside x 1..156. From walking, the shield goes up once 5000 ms have passed,
        // and every boss is activated. In any other state it drops back to walking after 15000 ms.
        if (posX > 0 && posX <= 156) {
            if (state == 0) {
                if (System.currentTimeMillis() - lastActionTime > 5000L) {
                    state = 7;
                    lastActionTime = System.currentTimeMillis();
                    System.out.println("ZASHITNOE POLE");
                    GameScreen.activateBosses();
                    return;
                }
            } else if (System.currentTimeMillis() - lastActionTime > 15000L) {
                state = 0;
                lastActionTime = System.currentTimeMillis();
            }
        }
    }

    private void fireProjectile() {
        // Fires only from x 1..156, with the player at least 88 px away horizontally, after a 5000
        // ms cooldown and with no shot already out. For example, posX 20 and width 30 start the
        // shot at x 35, a third of the way down, moving toward the facing side.
        if (posX > 0 && posX <= 156 && Math.abs(GameScreen.playerX - posX) >= 88 && System.currentTimeMillis() - lastActionTime > 5000L && shotX < 0) {
            state = 6;
            System.out.println("Vistrel");
            lastActionTime = System.currentTimeMillis();
            shotX = posX + width / 2;
            shotY = posY + height / 3;
            shotRight = facingRight;
        }
    }

    private void updateProjectile() {
        // Tests the 5 x 5 shot against the 43 x 55 player box. A hit deals the kind's damage once
        // and clears the shot at once, so it cannot hit again on the next call.
        if (GameScreen.rectsOverlap(shotX, shotY, 5, 5, GameScreen.playerX, GameScreen.playerY, 43, 55)) {
            GameScreen.takeDamage(EnemySprites.attackDamages[kind]);
            shotY = -10;
            shotX = -10;
        }
    }

    private boolean isPlayerNear() {
        // Returns true only in state 0, at least 1500 ms after stateTime, and while the player is
        // neither attacking nor invulnerable. The two bottoms must also be within 4 px of each
        // other.
        if (System.currentTimeMillis() - stateTime < 1500L) {
            return false;
        }
        // Horizontally the player must touch either side within 7 px. With posX 100, the left-side
        // test passes for playerX from 50 to 64, where the player's right edge is between 93 and
        // 107.
        if (state == 0 && !GameScreen.isAttacking() && !GameScreen.invulnerable
                && GameScreen.playerY + 55 + 4 >= posY + height
                && GameScreen.playerY + 55 - 4 <= posY + height
                && (GameScreen.playerX + 43 - 7 <= posX
                && GameScreen.playerX + 43 + 7 >= posX
                || GameScreen.playerX - 7 <= posX + width
                && GameScreen.playerX + 7 >= posX + width)) {
            return true;
        }
        return false;
    }
}
