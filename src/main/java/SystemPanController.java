/**
 * 系统面板逻辑处理
 */
public class SystemPanController {
    
    //systemPan按键处理
    public static void keyPressed(int keyCode) {
        // Any exception thrown while a key is handled, such as an index or null error from the
        // panel's shared state, is caught at the bottom and only printed. The key is then lost,
        // and the panel stays in whatever state the handler had reached.
        try {
            // Once the panel instance has been set to null, by closeSystemBoard or by the exit
            // entry in logicOfSys, a key press only puts the game back into Game.GAME_WALK.
            if (SceneCanvas.self.game.systemPan == null) {
                SceneCanvas.self.game.gameState = Game.GAME_WALK;
                return;
            }
            //购买界面
            if (SceneCanvas.self.game.isbuyMoney) {
                // While isbuyMoney is set, the purchase screen gets every key ahead of the panel.
                // If buymoney is null the key is still swallowed, because the return below runs
                // either way.
                if (SceneCanvas.self.game.buymoney != null) {
                    SceneCanvas.self.game.buymoney.keyPressed(keyCode);
                }
                return;
            }
            //系统面板
            if (!SceneCanvas.self.game.systemPan.visible) {
                // An invisible panel ignores keys entirely.
                return;
            }
            
            // opState picks the handler. The main menu, the attribute screen and the task screen
            // are handled inline here. Skills, system settings, artifacts, goods and equipment
            // each have their own method below, and each of those switches again on the static
            // SystemPan.viewTag.
            switch (SceneCanvas.self.game.systemPan.opState) {
            case SystemPan.OP_CHOOSEMENU:	//*******************主界面**********************
                
                if (keyCode == Key.RIGHT_SOFT) {
                    // closeSystemBoard returns true in every case, so the event manager's
                    // nextScript(0) runs each time the panel is closed from the main menu.
                    if (closeSystemBoard()) {
                        SceneCanvas.self.game.eventManager.nextScript(0);
                    }
                } else if (keyCode == 2) {
                    // Keys 2 and 5 move the main-menu cursor back and forward. Key 8 and the left
                    // soft key both confirm, which is the same confirm pair used in every screen
                    // of this class.
                    SceneCanvas.self.game.systemPan.prevChoice();
                } else if (keyCode == 5) {
                    SceneCanvas.self.game.systemPan.nextChoice();
                } else if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
                    SceneCanvas.self.game.systemPan.chooseMenu();
                }
                break;
            case SystemPan.OP_STATUS_VIEW:	//*******************属性**********************
                // Attribute screen: both confirm and cancel act on the role currently shown,
                // SystemPan.roles[SystemPan.roleIndex].
                if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
                    SceneCanvas.self.game.systemPan
                        .updateStatusOfOK(SystemPan.roles[SystemPan.roleIndex]);
                } else if (keyCode == Key.RIGHT_SOFT) {
                    SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                    // updateStatusOfCancel runs before roleIndex is reset to 0, so the cancel
                    // reaches the role being viewed rather than role 0.
                    SceneCanvas.self.game.systemPan
                        .updateStatusOfCancel(SystemPan.roles[SystemPan.roleIndex]);
                    SystemPan.roleIndex = 0;
                    SceneCanvas.self.game.systemPan.chooseRoleStatus = 0;
                } else if (keyCode == 1) {
                    // chooseRoleStatus cycles through four rows, 0 to 3. The pre-decrement writes
                    // the field first and the ternary then wraps it: from 0 the field becomes -1,
                    // which is below 0 and is replaced by 3.
                    SceneCanvas.self.game.systemPan
                        .chooseRoleStatus = --SceneCanvas.self.game.systemPan.chooseRoleStatus < 0 ?
                                (byte) 3 : SceneCanvas.self.game.systemPan.chooseRoleStatus;
                } else if (keyCode == 6) {
                    // Forward counterpart of the row wrap: from 3 the increment gives 4, which is
                    // over 3 and becomes 0.
                    SceneCanvas.self.game.systemPan
                        .chooseRoleStatus = ++SceneCanvas.self.game.systemPan.chooseRoleStatus > 3 ?
                                (byte) 0 : SceneCanvas.self.game.systemPan.chooseRoleStatus;
                } else if (keyCode == 42) {
                    SceneCanvas.self.game.systemPan.x_J_ShockL = 8;
                    // Before the role changes, the pending status of the role being left is
                    // cancelled and the row cursor is reset, so nothing chosen for one role
                    // carries over to the next.
                    SceneCanvas.self.game.systemPan
                        .updateStatusOfCancel(SystemPan.roles[SystemPan.roleIndex]);
                    SceneCanvas.self.game.systemPan.chooseRoleStatus = 0;
                    // roleIndex wraps over roles.length. With three roles, pressing key 42 at
                    // index 0 gives 2; otherwise it steps back by one.
                    SystemPan.roleIndex = SystemPan.roleIndex > 0 ?
                            --SystemPan.roleIndex : (byte) (SystemPan.roles.length - 1);
                } else if (keyCode == 35) {
                    SceneCanvas.self.game.systemPan.x_J_ShockR = 8;
                    SceneCanvas.self.game.systemPan
                        .updateStatusOfCancel(SystemPan.roles[SystemPan.roleIndex]);
                    SceneCanvas.self.game.systemPan.chooseRoleStatus = 0;
                    // With three roles, key 35 at index 2 wraps to 0; otherwise it steps forward
                    // by one.
                    SystemPan.roleIndex = SystemPan.roleIndex < (SystemPan.roles.length - 1) ?
                            ++SystemPan.roleIndex : 0;
                }
                break;
            case SystemPan.OP_SKILL_CHOOSESKILL:	//*****************技能******************
                logicOfSkill(keyCode);
                break;
            case SystemPan.OP_SETUP_CHOOSE:	//*****************系统******************
                logicOfSys(keyCode);
                break;
            case SystemPan.OP_Artifacts:	//******************附体**********************
                logicOfArtifacts(keyCode);
                break;
            case SystemPan.OP_Goods:
                // MyTools.updataOffSet runs on every key press in the goods screen and the task
                // screen, before the key itself is handled.
                MyTools.updataOffSet();
                logicOfGoods1(keyCode);
                break;
            case SystemPan.OP_EQUIP_CHOOSEEQUIP:
                logicOfEquip(keyCode);
                break;
            case SystemPan.OP_TASK_VIEW:
                MyTools.updataOffSet();
                // The task screen has two views: the task list (view_taskView) and the opened note
                // (view_taskConfirm).
                if (SystemPan.viewTag == SystemPan.view_taskView) {
                    if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
                        // Confirm opens the note only when curAllTaskNote exists; otherwise the
                        // key does nothing.
                        if (SceneCanvas.self.game.systemPan.curAllTaskNote != null) {
                            SystemPan.viewTag = SystemPan.view_taskConfirm;
                        }
                    } else if (keyCode == Key.RIGHT_SOFT) {
                        SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                        // recoverSelecteListData runs on leaving. curSelectedIndex is a static
                        // cursor that the setup, help and artifact screens also move.
                        SystemPan.recoverSelecteListData();
                    } else if (keyCode == 1) {
                        if (SceneCanvas.self.game.systemPan.curAllTaskName != null) {
                            // The selection wraps over curAllTaskName. The null check stops the
                            // cursor from moving when there are no task names. With four names,
                            // moving up from 0 gives 3.
                            SystemPan.curSelectedIndex = SystemPan.curSelectedIndex > 0 ?
                                    --SystemPan.curSelectedIndex : (byte) (SceneCanvas.self.game.systemPan.curAllTaskName.length - 1);
                        }
                    } else if (keyCode == 6) {
                        if (SceneCanvas.self.game.systemPan.curAllTaskName != null) {
                            SystemPan.curSelectedIndex = SystemPan.curSelectedIndex < (SceneCanvas.self.game.systemPan.curAllTaskName.length - 1) 
                            ? ++SystemPan.curSelectedIndex : 0;
                        }
                    } 
                } else if (SystemPan.viewTag == SystemPan.view_taskConfirm) {
                    if (keyCode == Key.RIGHT_SOFT) {
                        SystemPan.viewTag = SystemPan.view_taskView;
                        // Leaving the note drops curTaskNote.
                        SceneCanvas.self.game.systemPan.curTaskNote = null;
                        
                    } else if (keyCode == 1) {
                        // Paging in the note uses the page counters in MyTools and stops at both
                        // ends instead of wrapping. With maxPage 3 the page stays within 0 to 2.
                        MyTools.curPage = MyTools.curPage > 0 ? --MyTools.curPage : MyTools.curPage;
                    } else if (keyCode == 6) {
                        if (MyTools.curPage < (MyTools.maxPage - 1)) {
                            MyTools.curPage++;
                        }
                    }
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //关闭系统面板
    private static boolean closeSystemBoard() {
        // The SystemPan fields reset here are static, so they outlive the panel instance. Every
        // cursor, the role list and the popup data are cleared before the instance is dropped.
        // Without this, a later panel would start with the indices left by this one.
        SystemPan.viewTag = 0;
        SystemPan.roles = null;
        SystemPan.roleIndex = 0;
        SystemPan.useItemChooseRoleIndex = 0;
        SystemPan.goodsIndex = 0;
        SystemPan.recoverOperateListData();
        SystemPan.recoverSelecteListData();
        SystemPan.putOnArtifactsChooseRoleIndex = 0;
        // The instance is nulled only after its statics are cleared. From then on keyPressed finds
        // it null and keeps the game in walk state.
        SceneCanvas.self.game.systemPan = null;
        // NPC auto-walk is restarted and the previous scene returned to once the panel is gone.
        SceneCanvas.self.game.startAllNpcAutoWalk();
        SceneCanvas.self.game.returnScene();
        return true;
    }

    /**
     * 技能面板的逻辑
     */
    public static void logicOfSkill(int key) {
        // Skill screen: view_skill_choose browses the skill grid, and view_skillNote shows the
        // selected skill's text and handles upgrade requests.
        MyTools.updataOffSet();
        if (SystemPan.viewTag == SystemPan.view_skill_choose) {
            if (key == Key.LEFT_SOFT || key == 8) {
                // The note view indexes availableRealSkill, so it is entered only when the current
                // role's skill array is present. noteText is cleared first so the note is laid out
                // again for the selected skill.
                if (SceneCanvas.self.game.systemPan.availableRealSkill != null) {
                    SceneCanvas.self.game.systemPan.noteText = null;
                    SystemPan.viewTag = SystemPan.view_skillNote;
                }
            } else if (key == Key.RIGHT_SOFT) {
                // Cancel returns to the main menu with the role cursor back at the first role and
                // no note text kept.
                SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                SystemPan.roleIndex = 0;
                SceneCanvas.self.game.systemPan.noteText = null;
            } else if (key == 1) {
                // Each move copies skillPans.selectedIndex into lSkillIndex. The note view later
                // uses lSkillIndex as its index into availableRealSkill, so the two must stay
                // equal.
                SceneCanvas.self.game.systemPan.skillPans.upItem(true);
                SceneCanvas.self.game.systemPan.lSkillIndex = SceneCanvas.self.game.systemPan.skillPans.selectedIndex;
            } else if (key == 6) {
                SceneCanvas.self.game.systemPan.skillPans.downItem(true);
                SceneCanvas.self.game.systemPan.lSkillIndex = SceneCanvas.self.game.systemPan.skillPans.selectedIndex;
            } else if (key == 2) {
                SceneCanvas.self.game.systemPan.skillPans.leftItem(true);
                SceneCanvas.self.game.systemPan.lSkillIndex = SceneCanvas.self.game.systemPan.skillPans.selectedIndex;
            } else if (key == 5) {
                SceneCanvas.self.game.systemPan.skillPans.rightItem(true);
                SceneCanvas.self.game.systemPan.lSkillIndex = SceneCanvas.self.game.systemPan.skillPans.selectedIndex;
            } else if (key == 42) {
                SceneCanvas.self.game.systemPan.x_J_ShockL = 8;
                // The whole ternary is cast to byte because the wrap branch, roles.length - 1, is
                // an int. The new role's skill array replaces availableRealSkill, lSkillIndex
                // restarts at 0, and initSkillPan rebuilds the grid to match.
                SystemPan.roleIndex = (byte) (SystemPan.roleIndex > 0 ? --SystemPan.roleIndex : (SystemPan.roles.length - 1));
                SceneCanvas.self.game.systemPan.availableRealSkill = SystemPan.roles[SystemPan.roleIndex].skill;
                SceneCanvas.self.game.systemPan.lSkillIndex = 0;
                SceneCanvas.self.game.systemPan.initSkillPan();
                SystemPan.viewTag = SystemPan.view_skill_choose;
            } else if (key == 35) {
                SceneCanvas.self.game.systemPan.x_J_ShockR = 8;
                // Forward role switch: wraps from the last role to 0 and rebuilds the skill grid
                // the same way.
                SystemPan.roleIndex = (SystemPan.roleIndex < (SystemPan.roles.length - 1) ? ++SystemPan.roleIndex : 0);
                SceneCanvas.self.game.systemPan.availableRealSkill = SystemPan.roles[SystemPan.roleIndex].skill;
                SceneCanvas.self.game.systemPan.lSkillIndex = 0;
                SceneCanvas.self.game.systemPan.initSkillPan();
                SystemPan.viewTag = SystemPan.view_skill_choose;
            }
        } else if (SystemPan.viewTag == SystemPan.view_skillNote) {
            if (key == Key.LEFT_SOFT || key == 8) {
                if (SceneCanvas.self.game.systemPan.availableRealSkill != null) {
                    // A skill already at its top level is refused before any point check.
                    if (SceneCanvas.self.game.systemPan.availableRealSkill[SceneCanvas.self.game.systemPan.lSkillIndex].isReachLevelMax()) {
                        SceneCanvas.self.showAlert("技能已达顶级", true);
                    } else {
                        // Upgrading a skill of level L costs L + 1 points of the role's
                        // statusData[Sprite.STATUS_knack]. For a level 2 skill the cost is 3: a
                        // role holding 3 points gets the prompt, and one holding 2 gets the
                        // not-enough-points alert.
                        if (SystemPan.roles[SystemPan.roleIndex].statusData[Sprite.STATUS_knack] >= 
                                (SceneCanvas.self.game.systemPan.availableRealSkill[SceneCanvas.self.game.systemPan.lSkillIndex].level + 1)) {
                            String note = "升级“" + SceneCanvas.self.game.systemPan.availableRealSkill[SceneCanvas.self.game.systemPan.lSkillIndex].sLib + 
                                "”将消耗" + 
                                (SceneCanvas.self.game.systemPan.availableRealSkill[SceneCanvas.self.game.systemPan.lSkillIndex].level + 1) +
                                "个技能点,是否升级?";
                            // Only the yes/no prompt is shown here, with final argument 7; this
                            // method spends no points. The box starts baseX from the left edge
                            // with its top two rows above mid-screen. Its width is the screen
                            // minus baseX on each side, and its height is four rows plus 10.
                            SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX, 
                                    SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, 
                                    SceneCanvas.self.width - SceneCanvas.self.game.systemPan.baseX * 2, 
                                    Tools.FONT_ROW_SPACE * 4 + 10, 7);
                        } else {
                            SceneCanvas.self.showAlert("技能点不够", true);
                        }
                    }
                }
            } else if (key == Key.RIGHT_SOFT) {
                SystemPan.viewTag = SystemPan.view_skill_choose;
            } else if (key == 1) {
                // Note pages are bounded at both ends, and paging does nothing while noteText has
                // not been built.
                if (SceneCanvas.self.game.systemPan.noteText != null
                        && SceneCanvas.self.game.systemPan.noteText.curPage > 0) {
                    SceneCanvas.self.game.systemPan.noteText.curPage--;
                }
            } else if (key == 6) {
                if (SceneCanvas.self.game.systemPan.noteText != null
                        && SceneCanvas.self.game.systemPan.noteText.curPage < (SceneCanvas.self.game.systemPan.noteText.maxPage - 1)) {
                    SceneCanvas.self.game.systemPan.noteText.curPage++;
                }
            }
        }
    }
    
    /**
     * 装备面板逻辑
     */
    public static void logicOfEquip(int key) {
        // Equipment screen: while operateItemArr is non-null, a popup of actions is open and the
        // keys drive it. Otherwise the keys act on the view picked by viewTag.
        MyTools.updataOffSet();
        if (SystemPan.operateItemArr != null) {
            if (key == Key.LEFT_SOFT || key == 8) {
                if (SystemPan.viewTag == SystemPan.view_equip) {
                    // Actions are matched by their label text, so these strings must match exactly
                    // the arrays built further down in this method.
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("信息")) {
                        SceneCanvas.self.game.systemPan.noteText = null;
                        SystemPan.viewTag = SystemPan.view_equip_note;
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("脱下")) {
                        SceneCanvas.self.game.systemPan.unloadEquip();
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("换装")) {
                        // initBagEquipPan builds the bag lists, and bagEquipPans[equipIndex] is
                        // the list for the selected slot. When that list is empty, the slot's own
                        // message is shown instead of opening the replace panel.
                        SceneCanvas.self.game.systemPan.initBagEquipPan();
                        if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0) {
                            SceneCanvas.self.game.systemPan.noteText = null;
                            SystemPan.viewTag = SystemPan.view_equip_replacePan;
                        } else {
                            // equipIndex values 0 to 7 give the messages for weapon, clothes, hat,
                            // shoes, necklace, ring, gauntlet and belt. Any other value shows
                            // nothing.
                            if(SceneCanvas.self.game.systemPan.equipIndex == 0){
                                SceneCanvas.self.showAlert("包中无武器", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 1){
                                SceneCanvas.self.showAlert("包中无衣服", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 2){
                                SceneCanvas.self.showAlert("包中无帽子", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 3){
                                SceneCanvas.self.showAlert("包中无鞋子", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 4){
                                SceneCanvas.self.showAlert("包中无项链", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 5){
                                SceneCanvas.self.showAlert("包中无戒指", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 6){
                                SceneCanvas.self.showAlert("包中无护手", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 7){
                                SceneCanvas.self.showAlert("包中无腰带", true);
                            }
                        }
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")) {
                        String note = "是否丢弃该装备？";
                        // The discard prompt uses final argument 6; nothing is removed by this
                        // method.
                        SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX, 
                                SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 
                                SceneCanvas.self.game.systemPan.baseX * 2, Tools.FONT_ROW_SPACE * 4 + 10, 6);
                    }
                } else if (SystemPan.viewTag == SystemPan.view_equip_replacePan) {
                    // In the replace panel, the popup built below offers "穿上" (put on) and "丢弃"
                    // (discard).
                    if (!SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("信息")) {
                        if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("穿上")) {
                            // When canUseOfEquip passes, the bag item replaces the equipped one at
                            // once and the view returns to the slot grid.
                            if (SceneCanvas.self.game.systemPan.canUseOfEquip()) {
                                SceneCanvas.self.game.systemPan.replaceEquipOfSms();
                                SystemPan.viewTag = SystemPan.view_equip;
                                
                            } else {
                                // Otherwise the stored count of forced equips is offered, shown as
                                // an int in the message. With none left, a purchase request is
                                // raised through externalSms using the first entry of
                                // smsAllType[21].
                                if (SmsPan.force_use_equip > 0) {
                                    String note = "能力不够，您目前有" + (int) SmsPan.force_use_equip + 
                                        "次强行装备的机会，是否使用1次机会穿上该装备？";
                                    SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX,
                                            SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                            SceneCanvas.self.width - SceneCanvas.self.game.systemPan.baseX * 2,
                                            Tools.FONT_ROW_SPACE * 4 + 10, 4);
                                } else {
                                    SceneCanvas.self.game.externalSms(SmsPan.smsAllType[21][0], 
                                            "抱歉，能力不够，您目前没有强行装备的机会，" + 
                                            "本次购买您将获得3次强行装备的机会，" + 
                                            "是否购买？");
                                }
                            }
                        } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")) {
                            String note = "是否丢弃该装备？";
                            SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX, 
                                    SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width -
                                    SceneCanvas.self.game.systemPan.baseX * 2, Tools.FONT_ROW_SPACE * 4 + 10, 6);
                        }
                    }
                }
                // recoverOperateListData runs after every confirm in popup mode, whichever action
                // was chosen, including actions that only opened a prompt.
                SystemPan.recoverOperateListData();
            } else if (key == Key.RIGHT_SOFT) {
                SystemPan.recoverOperateListData();
            } else if (key == 1) {
                // The popup cursor wraps. With four actions, moving up from 0 gives -1, which
                // becomes 3; moving down from 3 gives 4, which becomes 0.
                SystemPan.operateChoosedIndex--;
                if (SystemPan.operateChoosedIndex < 0) {
                    SystemPan.operateChoosedIndex = (byte) (SystemPan.operateItemArr.length - 1);
                }
            } else if (key == 6) {
                SystemPan.operateChoosedIndex++;
                if (SystemPan.operateChoosedIndex > SystemPan.operateItemArr.length - 1) {
                    SystemPan.operateChoosedIndex = 0;
                }
            }
        } else {
            if (SystemPan.viewTag == SystemPan.view_equip) {
                if (key == Key.LEFT_SOFT || key == 8) {
                    // A slot counts as filled only when its equip entry is non-null and its number
                    // is above 0. A filled slot opens the four-action popup with the cursor on the
                    // first action; an empty slot goes straight to that slot's bag list.
                    if (SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex] != null && 
                            SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex].number > 0) {
                        SystemPan.operateItemArr = new String[]{
                            "信息", "脱下", "换装", "丢弃"
                        };
                        SystemPan.operateChoosedIndex = 0;
                    } else {
                        SceneCanvas.self.game.systemPan.initBagEquipPan();
                        if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0) {
                            SceneCanvas.self.game.systemPan.noteText = null;
                            SystemPan.viewTag = SystemPan.view_equip_replacePan;
                        } else {
                            if(SceneCanvas.self.game.systemPan.equipIndex == 0){
                                SceneCanvas.self.showAlert("包中无武器", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 1){
                                SceneCanvas.self.showAlert("包中无衣服", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 2){
                                SceneCanvas.self.showAlert("包中无帽子", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 3){
                                SceneCanvas.self.showAlert("包中无鞋子", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 4){
                                SceneCanvas.self.showAlert("包中无项链", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 5){
                                SceneCanvas.self.showAlert("包中无戒指", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 6){
                                SceneCanvas.self.showAlert("包中无护手", true);
                            }else if(SceneCanvas.self.game.systemPan.equipIndex == 7){
                                SceneCanvas.self.showAlert("包中无腰带", true);
                            }
                        }
                    }
                } else if (key == Key.RIGHT_SOFT) {
                    // Leaving equipment resets the role, the slot, the note text and the popup
                    // data, so the next visit starts at role 0, slot 0.
                    SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                    SystemPan.roleIndex = 0;
                    SceneCanvas.self.game.systemPan.equipIndex = 0;
                    SceneCanvas.self.game.systemPan.noteText = null;
                    SystemPan.recoverOperateListData();
                } else if (key == 1) {
                    SceneCanvas.self.game.systemPan.curEquipPans.upItem(true);
                    // Each move copies curEquipPans.selectedIndex into equipIndex. equipIndex
                    // selects both the equipped slot and the bag list used by the replace panel.
                    SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipPans.selectedIndex;
                } else if (key == 6) {
                    SceneCanvas.self.game.systemPan.curEquipPans.downItem(true);
                    SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipPans.selectedIndex;
                } else if (key == 2) {
                    SceneCanvas.self.game.systemPan.curEquipPans.leftItem(true);
                    SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipPans.selectedIndex;
                } else if (key == 5) {
                    SceneCanvas.self.game.systemPan.curEquipPans.rightItem(true);
                    SceneCanvas.self.game.systemPan.equipIndex = (byte)SceneCanvas.self.game.systemPan.curEquipPans.selectedIndex;
                } else if (key == 42) {
                    SceneCanvas.self.game.systemPan.x_J_ShockL = 8;
                    // The role switch wraps over roles and rebuilds the slot grid with
                    // initCurEquipPan. equipIndex itself is left unchanged.
                    SystemPan.roleIndex = (byte) (SystemPan.roleIndex > 0 ? --SystemPan.roleIndex : (SystemPan.roles.length - 1));
                    SceneCanvas.self.game.systemPan.initCurEquipPan();
                } else if (key == 35) {
                    SceneCanvas.self.game.systemPan.x_J_ShockR = 8;
                    SystemPan.roleIndex = SystemPan.roleIndex < (SystemPan.roles.length - 1) ? ++SystemPan.roleIndex : 0;
                    SceneCanvas.self.game.systemPan.initCurEquipPan();
                }
            } else if (SystemPan.viewTag == SystemPan.view_equip_note) {
                if (key == Key.RIGHT_SOFT) {
                    // In the equipment note, cancel only returns to the slot grid; key 1 and key 6
                    // page within bounds.
                    SystemPan.viewTag = SystemPan.view_equip;
                } else if (key == 1) {
                    if (SceneCanvas.self.game.systemPan.noteText != null
                            && SceneCanvas.self.game.systemPan.noteText.curPage > 0) {
                        SceneCanvas.self.game.systemPan.noteText.curPage--;
                    }
                } else if (key == 6) {
                    if (SceneCanvas.self.game.systemPan.noteText != null
                            && SceneCanvas.self.game.systemPan.noteText.curPage < (SceneCanvas.self.game.systemPan.noteText.maxPage - 1)) {
                        SceneCanvas.self.game.systemPan.noteText.curPage++;
                    }
                }
            } else if (SystemPan.viewTag == SystemPan.view_equip_replacePan) {
                if (key == Key.LEFT_SOFT || key == 8) {
                    // In the bag list, confirm opens the put-on/discard popup only when the slot's
                    // list has items.
                    if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSize() > 0) {
                        SystemPan.operateItemArr = new String[]{
                            "穿上", "丢弃"
                        };
                    }
                } else if (key == Key.RIGHT_SOFT) {
                    SystemPan.viewTag = SystemPan.view_equip;
                } else if (key == 1) {
                    SceneCanvas.self.game.systemPan.noteText = null;
                    // noteText is dropped on every move so that the previous item's text is not
                    // kept.
                    SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].upItem(true);
                } else if (key == 6) {
                    SceneCanvas.self.game.systemPan.noteText = null;
                    SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].downItem(true);
                }
            }
        }
    }
    
    /**
     * 系统设置面板逻辑
     */
    public static void logicOfSys(int key) {
        // view_setup_normal lists the entries of setupMenu, matched by label. The save/load,
        // game-setting, help-list and help-page views are handled in the branches after this one.
        if (SystemPan.viewTag == SystemPan.view_setup_normal) {
            if (key == Key.LEFT_SOFT || key == 8) {
                if (SceneCanvas.self.game.systemPan.setupMenu[SystemPan.curSelectedIndex].equals("储存记录")) {
                    // Save and load share one slot cursor, saveIndex, which starts at the first
                    // slot.
                    SceneCanvas.self.game.systemPan.saveIndex = 0;
                    SystemPan.viewTag = SystemPan.view_setup_save;
                } else if (SceneCanvas.self.game.systemPan.setupMenu[SystemPan.curSelectedIndex].equals("读取记录")) {
                    SceneCanvas.self.game.systemPan.saveIndex = 0;
                    SystemPan.viewTag = SystemPan.view_setup_load;
                } else if (SceneCanvas.self.game.systemPan.setupMenu[SystemPan.curSelectedIndex].equals("游戏设置")) {
                    SystemPan.viewTag = SystemPan.view_game_set;
                } else if (SceneCanvas.self.game.systemPan.setupMenu[SystemPan.curSelectedIndex].equals("游戏帮助")) {
                   // Help reuses curSelectedIndex as its topic cursor, bounded by totalCount, so
                   // the cursor is reset to 0 after readHelpData.
                   SceneCanvas.self.game.systemPan.readHelpData();
                   SystemPan.curSelectedIndex = 0;
                   SystemPan.viewTag = SystemPan.view_setup_helpItem;
                } else if (SceneCanvas.self.game.systemPan.setupMenu[SystemPan.curSelectedIndex].equals("离开游戏")) {
                    // Exit: the state is set to walk and the panel is dropped. Music then stops,
                    // the cover screen is shown, inTaroma is cleared, all game data is cleared and
                    // the shared list cursor is reset.
                    SceneCanvas.self.game.gameState = Game.GAME_WALK;
                    SceneCanvas.self.game.systemPan = null;
                    // When Config.moreSleep is set, a garbage collection is requested and the
                    // thread sleeps 200 ms before music stops. If the sleep is interrupted, the
                    // exception is printed and the exit continues.
                    if(Config.moreSleep){
                        try {
                            System.gc();
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Main.self.stopMusic();
                    Main.self.showCover();
                    Game.inTaroma = false;
                    GameData.clearAllData();
                    SystemPan.recoverSelecteListData();
                }
            } else if (key == Key.RIGHT_SOFT) {
                // Cancel goes back to the main menu with viewTag 0 and the shared list cursor
                // reset.
                SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                SystemPan.viewTag = 0;
                SystemPan.recoverSelecteListData();
            } else if (key == 1) {
                // The setupMenu cursor wraps both ways. With five entries, moving up from 0 gives
                // 4.
                if (SystemPan.curSelectedIndex > 0) {
                    SystemPan.curSelectedIndex--;
                } else {
                    SystemPan.curSelectedIndex = (byte) (SceneCanvas.self.game.systemPan.setupMenu.length - 1);
                }
            } else if (key == 6) {
                if (SystemPan.curSelectedIndex < (SceneCanvas.self.game.systemPan.setupMenu.length - 1)) {
                    SystemPan.curSelectedIndex++;
                } else {
                    SystemPan.curSelectedIndex = 0;
                }
            }
        } else if (SystemPan.viewTag == SystemPan.view_setup_save || SystemPan.viewTag == SystemPan.view_setup_load) {
            if (key == Key.LEFT_SOFT || key == 8) {
                // t is the zero-based index of the chosen save slot.
                byte t = SceneCanvas.self.game.systemPan.saveIndex;
                if (SystemPan.viewTag == SystemPan.view_setup_save) {
                    // Slot 0 can always be saved. Any later slot needs SmsPan.buy_save; without
                    // it, a purchase request is raised instead of saving.
                    if (!SmsPan.buy_save && t > 0) {
                        SceneCanvas.self.game.externalSms(SmsPan.smsAllType[20][0], 
                                "该存档为附加存档，您将获得永久使用附加存档哦，是否购买？");
                    } else {
                        GameData.save(t);
                        // The message counts slots from 1, so saving to index 1 reports record 2.
                        String note = "存储完成，已保存到第 " + (t + 1) + " 个记录，谢谢支持！";
                        SceneCanvas.self.showMeg(note, (byte) 0, 10, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                SceneCanvas.self.width - 20, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                    }
                    
                } else {
                    // Loading requires the slot's rmsInfo entry. The lead role's inSky,
                    // canCrossBlock and canCrossEvent flags are cleared before the data is wiped.
                    // The last scene path is then dropped, and Main is told to continue from slot
                    // t before continueGame is called.
                    if (GameData.rmsInfo != null && GameData.rmsInfo[t] != null) {
                        GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
                        GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
                        GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
                        Game.inTaroma = false;
                        GameData.clearAllData();
                        SceneCanvas.self.game.lastSceneFilepath = null;
                        Main.self.iscontinueGame = true;
                        Main.self.loadIndex = t;
                        Main.self.continueGame();
                        SystemPan.recoverSelecteListData();
                    } else {
                        SceneCanvas.self.showAlert("没有存档数据", true);
                    }
                }
            } else if (key == Key.RIGHT_SOFT) {
                SystemPan.viewTag = SystemPan.view_setup_normal;
            } else if (key == 1) {
                // The slot cursor wraps over rmsStoreNames.length. With three names, moving up
                // from 0 gives 2 and moving down from 2 gives 0.
                if (SceneCanvas.self.game.systemPan.saveIndex > 0) {
                    SceneCanvas.self.game.systemPan.saveIndex--;
                } else {
                    SceneCanvas.self.game.systemPan.saveIndex = (byte) (GameData.rmsStoreNames.length - 1);
                }
            } else if (key == 6) {
                if (SceneCanvas.self.game.systemPan.saveIndex < (GameData.rmsStoreNames.length - 1)) {
                    SceneCanvas.self.game.systemPan.saveIndex++;
                } else {
                    SceneCanvas.self.game.systemPan.saveIndex = 0;
                }
            }
        } else if (SystemPan.viewTag == SystemPan.view_game_set) {
            if (key == Key.RIGHT_SOFT) {
                SystemPan.viewTag = SystemPan.view_setup_normal;
                // Leaving game settings drops Menu.curH and Menu.objH; every other key is passed
                // to Menu.logicOfSetMusic.
                Menu.curH = null;
                Menu.objH = null;
            } else {
                Menu.logicOfSetMusic(key);
            }
        } else if (SystemPan.viewTag == SystemPan.view_setup_helpItem) {
            if (key == 1) {
                // The help topic cursor wraps over totalCount, the same way as the other list
                // cursors.
                if (SystemPan.curSelectedIndex > 0) {
                    SystemPan.curSelectedIndex--;
                } else {
                    SystemPan.curSelectedIndex = (byte) (SystemPan.totalCount - 1);
                }
            } else if (key == 6) {
                if (SystemPan.curSelectedIndex < (SystemPan.totalCount - 1)) {
                    SystemPan.curSelectedIndex++;
                } else {
                    SystemPan.curSelectedIndex = 0;
                }
            } else if (key == Key.LEFT_SOFT || key == 8) {
                SystemPan.viewTag = SystemPan.view_setup_help;
            } else if (key == Key.RIGHT_SOFT) {
                SystemPan.viewTag = SystemPan.view_setup_normal;
                SystemPan.recoverSelecteListData();
            }
        } else if (SystemPan.viewTag == SystemPan.view_setup_help) {
            if (key == 1) {
                // The help page pages within bounds. Cancel returns to the topic list and drops
                // curHelpNote.
                MyTools.curPage = MyTools.curPage > 0 ? --MyTools.curPage : MyTools.curPage;
            } else if (key == 6) {
                if (MyTools.curPage < (MyTools.maxPage - 1)) {
                    MyTools.curPage++;
                }
            } else if (key == Key.RIGHT_SOFT) {
                SystemPan.viewTag = SystemPan.view_setup_helpItem;
                SceneCanvas.self.game.systemPan.curHelpNote = null;
            }
        }
    }
    
    /**
     * 附体逻辑
     */
    public static void logicOfArtifacts(int key) {
        // The artifact screen needs both Artifacts.names and GameData.artifacts; while either is
        // null, keys are ignored.
        if (Artifacts.names == null || GameData.artifacts == null) {
            return;
        }
        if (SystemPan.viewTag == SystemPan.view_artifacts_list) {
            if (key == Key.LEFT_SOFT || key == 8) {
                // Confirm on an empty artifact entry is ignored.
                if (GameData.artifacts[SystemPan.curSelectedIndex] == null) {
                    return;
                }
                if (SystemPan.operateItemArr != null) {
                    // "附体" (attach) opens the role chooser with the first role selected. "卸下"
                    // (detach) sets roleId to 0, which this code treats as unattached, and
                    // updateRoleData is then run on the team roles.
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("附体")) {
                        SystemPan.putOnArtifactsChooseRoleIndex = 0;
                        SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
                        SystemPan.viewTag = SystemPan.view_artifacts_put_on;
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("卸下")) {
                        GameData.artifacts[SystemPan.curSelectedIndex].roleId = 0;
                        GameData.updateRoleData(GameData.teamRoles);
                    }
                    SystemPan.recoverOperateListData();
                } else {
                    // index is the artifact's row in the Artifacts tables, found from its number.
                    // A negative index means there is no row, and the key is ignored.
                    short index = Artifacts.getArtifactsNumberIndex(GameData.artifacts[SystemPan.curSelectedIndex].number);
                    if (index < 0) {
                        return;
                    }
                    if (GameData.artifacts[SystemPan.curSelectedIndex].isHave) {
                        // recoverOperateListData is called before the new array is assigned, so
                        // the array set just after is the one left in place.
                        SystemPan.recoverOperateListData();
                        // An attached artifact, one with roleId above 0, only offers detach. An
                        // unattached one offers attach when Artifacts.functions has a row for it;
                        // otherwise a message says it can be neither attached nor upgraded.
                        if (GameData.artifacts[SystemPan.curSelectedIndex].roleId > 0) {
                            SystemPan.operateItemArr = new String[]{
                                "卸下",    
                            };
                        } else {
                            short[][] curFunctions = Artifacts.functions[index];
                            if (curFunctions != null) {
                                SystemPan.operateItemArr = new String[]{
                                    "附体",    
                                }; 
                            } else {
                                String note = "此神器不能附体，也不能升级";
                                SceneCanvas.self.showMeg(note, (byte) 0, 15, 
                                        SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                        SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                            }
                        }
                    } else {
                        // For an artifact not yet owned, getModeType[index][0] picks how it is
                        // obtained. Mode 1 raises a purchase request, mode 2 costs silver, and
                        // modes 3 and 4 only say where it will be found. Any other value does
                        // nothing.
                        short mode = Artifacts.getModeType[index][0];
                        if (mode == 1) {
                            String note = "该神器尚未获取，是否获取？";
                            SceneCanvas.self.game.externalSms(SmsPan.smsAllType[10][0], note);
                        } else if (mode == 2) {
                            // The price getModeType[index][1] is compared with GameData.money.
                            // With a price of 500 and 800 held, the confirm prompt with final
                            // argument 9 appears. With 300 held, the text instead offers to buy
                            // silver, with final argument 2.
                            short useMoney = Artifacts.getModeType[index][1];
                            StringBuffer bf = new StringBuffer();
                            bf.append("获取此神器需要银两").append(useMoney);
                            if (useMoney <= GameData.money) {
                                bf.append("，当前拥有银两").append(GameData.money).append("，是否获取？");
                                SceneCanvas.self.showMeg(bf.toString(), (byte) 1, 15, 
                                        SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                        SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 9);
                            } else {
                                bf.append("，当前银两不够，是否便捷购买银两？（当前拥有银两").append(GameData.money).append("）");
                                SceneCanvas.self.showMeg(bf.toString(), (byte) 1, 15, 
                                        SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                        SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 2);
                            }
                        } else if (mode == 3) {
                            String note = "此神器将在某神秘宝箱中获取";
                            SceneCanvas.self.showMeg(note, (byte) 0, 15, 
                                    SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                    SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                        } else if (mode == 4) {
                            String note = "此神器将在后续剧情中获取";
                            SceneCanvas.self.showMeg(note, (byte) 0, 15, 
                                    SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                    SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                        }
                    }
                }
            } else if (key == Key.RIGHT_SOFT) {
                // With a popup open, cancel only calls recoverOperateListData. Otherwise it leaves
                // for the main menu, resetting the view, the note text and the shared cursor, and
                // clears the move point.
                if (SystemPan.operateItemArr != null) {
                    SystemPan.recoverOperateListData();
                } else {
                    SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                    SystemPan.viewTag = 0;
                    SceneCanvas.self.game.systemPan.noteText = null;
                    SystemPan.recoverSelecteListData();
                    Game.clearMovePoint();
                }
            } else if (key == 1) {
                // Moving is blocked while a popup is open. The cursor wraps over
                // GameData.artifacts, the old note is dropped and the image for the new entry is
                // loaded.
                if (SystemPan.operateItemArr == null) {
                    SceneCanvas.self.game.systemPan.noteText = null;
                    SystemPan.curSelectedIndex = SystemPan.curSelectedIndex > 0 ? 
                            --SystemPan.curSelectedIndex : (byte) (GameData.artifacts.length - 1);
                    SceneCanvas.self.game.systemPan.loadCurArtifactImg();
                }
            } else if (key == 6) {
                if (SystemPan.operateItemArr == null) {
                    SceneCanvas.self.game.systemPan.noteText = null;
                    SystemPan.curSelectedIndex = SystemPan.curSelectedIndex < (GameData.artifacts.length - 1) ? 
                            ++SystemPan.curSelectedIndex : 0;
                    SceneCanvas.self.game.systemPan.loadCurArtifactImg();
                }
            }
        } else if (SystemPan.viewTag == SystemPan.view_artifacts_put_on) {
            if (key == Key.LEFT_SOFT || key == 8) {
                // Attaching an artifact that is already on a role is refused, and the message
                // names the holder. The holder is found by matching roleId against the team role
                // ids; if no role matches, the name stays empty.
                if (GameData.artifacts[SystemPan.curSelectedIndex] != null && GameData.artifacts[SystemPan.curSelectedIndex].isHave && 
                        GameData.artifacts[SystemPan.curSelectedIndex].roleId > 0) {
                    String roleName = "";
                    for (int i = 0; i < GameData.teamRoles.length; i++) {
                        if (GameData.teamRoles[i].id == GameData.artifacts[SystemPan.curSelectedIndex].roleId) {
                            roleName = GameData.teamRoles[i].name;
                            break;
                        }
                    }
                    String note = "该神器已经附在" + roleName + "身上了！";
                    SceneCanvas.self.showMeg(note, (byte) 0, 15, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                            SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                } else if (SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum != null && 
                        SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum.length >= Artifacts.artifactsCountOfRole) {
                    // This branch is reached when rolePutOnArtifactsNum already holds
                    // artifactsCountOfRole or more entries. Below a limit of 2, the player is
                    // offered a purchase to allow another artifact; at 2 or more, only a message
                    // is shown.
                    if (Artifacts.artifactsCountOfRole < 2) {
                        String note = "抱歉，当前每个人只能附" + (int) Artifacts.artifactsCountOfRole + "件神器，是否开启附另一件神器？";
                        SceneCanvas.self.game.externalSms(SmsPan.smsAllType[13][0], note);
                    } else {
                        String note = "抱歉，当前每个人只能附" + (int) Artifacts.artifactsCountOfRole + "件神器";
                        SceneCanvas.self.showMeg(note, (byte) 0, 15, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                    }
                } else {
                    if (GameData.artifacts[SystemPan.curSelectedIndex] != null && GameData.artifacts[SystemPan.curSelectedIndex].isHave) {
                        // Attach: roleId becomes the chosen role's id, cast to byte, and the
                        // chooser images are reloaded.
                        GameData.artifacts[SystemPan.curSelectedIndex].roleId = (byte) SystemPan.roles[SystemPan.putOnArtifactsChooseRoleIndex].id;
                        SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
                    }
                }
            } else if (key == Key.RIGHT_SOFT) {
                // Cancel returns to the artifact list and drops the chooser's images and counts.
                SystemPan.viewTag = SystemPan.view_artifacts_list;
                SystemPan.putOnArtifactsChooseRoleIndex = 0;
                SceneCanvas.self.game.systemPan.rolePutOnArtifactsImg = null;
                SceneCanvas.self.game.systemPan.rolePutOnArtifactsNum = null;
            } else if (key == 42) {
                SceneCanvas.self.game.systemPan.x_J_ShockL = 8;
                // The chooser cursor wraps over roles. With three roles, key 42 at 0 gives 2; in
                // each case the images are reloaded.
                SystemPan.putOnArtifactsChooseRoleIndex = SystemPan.putOnArtifactsChooseRoleIndex > 0 ? 
                        --SystemPan.putOnArtifactsChooseRoleIndex : (byte) (SystemPan.roles.length - 1);
                SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
            } else if (key == 35) {
                SceneCanvas.self.game.systemPan.x_J_ShockR = 8;
                SystemPan.putOnArtifactsChooseRoleIndex = SystemPan.putOnArtifactsChooseRoleIndex < (SystemPan.roles.length - 1) ? 
                        ++SystemPan.putOnArtifactsChooseRoleIndex : 0;
                SceneCanvas.self.game.systemPan.loadRolePutOnArtifactImg();
            }
        } 
    }
    
    /**
     * 物品面板逻辑
     */
    public static void logicOfGoods1(int key) {
        // Goods screen: with a popup open, confirm acts on the chosen label within the current
        // list (equipment, item or material). Otherwise keys go to the category chooser, the three
        // lists or the two role choosers.
        if (SystemPan.operateItemArr != null) {
            if (key == Key.LEFT_SOFT || key == 8) {
                if (SystemPan.viewTag == SystemPan.view_goods_equip) {
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("装备")) {
                        // Equip: targetRoleIndex becomes a one-element array, so the role chooser
                        // moves a single target that starts at role 0.
                        SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[1];
                        SystemPan.useItemChooseRoleIndex = 0;
                        SystemPan.viewTag = SystemPan.view_goods_choose_role_equip;
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")) {
                        String note = "是否丢弃该装备？";
                        SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX, 
                                SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width -
                                SceneCanvas.self.game.systemPan.baseX * 2, Tools.FONT_ROW_SPACE * 4 + 10, 3);
                    }
                } else if (SystemPan.viewTag == SystemPan.view_goods_item) {
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("使用")) {
                        // Use needs the team item table and a count above 0 in column 1 of row
                        // goodsIndex. Column 0 holds the item number, which getItemNumberIndex
                        // maps to a row of the itemType and itemRange tables.
                        if (GameData.teamItems != null && GameData.teamItems[SystemPan.goodsIndex][1] > 0) {
                            short itemNumberIndex = GameData.getItemNumberIndex(GameData.teamItems[SystemPan.goodsIndex][0]);
                            if (itemNumberIndex >= 0) {
                                byte itemType = GameData.itemType[itemNumberIndex];
                                if (itemType == 1) {
                                    // A type 1 item with range 1 gets a single target. Any other
                                    // range targets every role at once, filled 0 to n-1, so with
                                    // three roles targetRoleIndex is {0, 1, 2}.
                                    if (GameData.itemRange[itemNumberIndex] == 1) {
                                        SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[1];
                                    } else {
                                        SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[SystemPan.roles.length];
                                        for (int i = 0; i < SceneCanvas.self.game.systemPan.targetRoleIndex.length; i++) {
                                            SceneCanvas.self.game.systemPan.targetRoleIndex[i] = (byte) i;
                                        }
                                    }
                                    SystemPan.useItemChooseRoleIndex = 0;
                                    SystemPan.viewTag = SystemPan.view_goods_choose_role_item;
                                } else if (itemType == 2) {
                                    // A type 2 item opens the chooser only when its range is 1;
                                    // other ranges do nothing here.
                                    if (GameData.itemRange[itemNumberIndex] == 1) {
                                        SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[1];
                                        SystemPan.useItemChooseRoleIndex = 0;
                                        SystemPan.viewTag = SystemPan.view_goods_choose_role_item;
                                    }
                                } else if (itemType == 5) {
                                    //特殊道具只能在对应区域使用
                                    if (SceneCanvas.self.game.eventManager.specialAreaByte > 1) {
                                        // Reached only when specialAreaByte is above 1, and each
                                        // named tool needs one value: "鱼竿" 2, "榔头" 3, "手套" 4. "鱼竿"
                                        // also needs getItemCount(73) above 0. A match only sets
                                        // playAni; nothing is consumed by this method.
                                        String name = SceneCanvas.self.game.systemPan.itemPans.getSelectedItemName();
                                        if (name != null && !name.equals("")) {
                                            if (name.equals("鱼竿")) {
                                                if (SceneCanvas.self.game.eventManager.specialAreaByte == 2) {
                                                    if (GameData.getItemCount(73) > 0) {
                                                        SceneCanvas.self.game.systemPan.playAni = true;
                                                    } else {
                                                        SceneCanvas.self.showAlert("没有鱼饵", true);
                                                    }
                                                } else {
                                                    SceneCanvas.self.showAlert("不在指定区域", true);
                                                }
                                            } else if (name.equals("榔头")) {
                                                if (SceneCanvas.self.game.eventManager.specialAreaByte == 3) {
                                                    SceneCanvas.self.game.systemPan.playAni = true;
                                                } else {
                                                    SceneCanvas.self.showAlert("不在指定区域", true);
                                                }
                                            } else if (name.equals("手套")) {
                                                if (SceneCanvas.self.game.eventManager.specialAreaByte == 4) {
                                                    SceneCanvas.self.game.systemPan.playAni = true;
                                                } else {
                                                    SceneCanvas.self.showAlert("不在指定区域", true);
                                                }
                                            }
                                        }
                                    } else {
                                        SceneCanvas.self.showAlert("不在指定区域", true);
                                    }
                                }
                            }
                        }
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")) {
                        // The item discard prompt uses final argument 3, the same as the equipment
                        // and material prompts in this screen.
                        String note = "是否丢弃该道具？";
                        SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX, 
                                SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width -
                                SceneCanvas.self.game.systemPan.baseX * 2, Tools.FONT_ROW_SPACE * 4 + 10, 3);
                    }
                } else if (SystemPan.viewTag == SystemPan.view_goods_stuff) {
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("丢弃")) {
                        String note = "是否丢弃该材料？";
                        SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX, 
                                SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width -
                                SceneCanvas.self.game.systemPan.baseX * 2, Tools.FONT_ROW_SPACE * 4 + 10, 3);
                    }
                }
                // recoverOperateListData runs after every confirm in popup mode, whatever the
                // label was.
                SystemPan.recoverOperateListData();
            } else if (key == Key.RIGHT_SOFT) {
                SystemPan.recoverOperateListData();
            } else if (key == 1) {
                // The popup cursor wraps over operateItemArr. With two actions, moving up from 0
                // gives 1.
                SystemPan.operateChoosedIndex--;
                if (SystemPan.operateChoosedIndex < 0) {
                    SystemPan.operateChoosedIndex = (byte) (SystemPan.operateItemArr.length - 1);
                }
            } else if (key == 6) {
                SystemPan.operateChoosedIndex++;
                if (SystemPan.operateChoosedIndex > SystemPan.operateItemArr.length - 1) {
                    SystemPan.operateChoosedIndex = 0;
                }
            } 
        } else {
            if (SystemPan.viewTag == SystemPan.view_goods_choose_role_item) {
                final int keyOK = Key.LEFT_SOFT;
                final int keyCANCEL = Key.RIGHT_SOFT;
                if (key == keyOK || key == 8) {
                    // Use needs the team item table and a target list from getTargetOfItem; if
                    // either is null, the key is dropped.
                    if (GameData.teamItems == null) {
                        return;
                    }
                    Sprite[] sprites = SceneCanvas.self.game.systemPan.getTargetOfItem();
                    if (sprites == null) {
                        return;
                    }
                    //判断该道具是否限制使用人
                    int itemNum = GameData.teamItems[SystemPan.goodsIndex][0];
                    // isAllowUseItem returns either a refusal message or null. Only null lets the
                    // item be used, after which the item list is rebuilt and the view returns to
                    // the goods state.
                    String isAllowNote = GameData.isAllowUseItem(sprites, itemNum);
                    if (isAllowNote != null) {
                        SceneCanvas.self.showMeg(isAllowNote, (byte) 0, 15, SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                SceneCanvas.self.width - 30, Tools.FONT_ROW_SPACE * 4 + 10, 0);
                    } else {
                        GameData.useItem(sprites, GameData.teamItems[SystemPan.goodsIndex][0]);
                        SceneCanvas.self.game.systemPan.initItemPan();
                        SceneCanvas.self.game.systemPan.returnGoodsState();
                    }
                    
                } else if (key == keyCANCEL) {
                    SceneCanvas.self.game.systemPan.returnGoodsState();
                } else if (key == 42) {
                    SceneCanvas.self.game.systemPan.x_J_ShockL = 8;
                    // With a single target, key 42 moves targetRoleIndex[0] and wraps over roles:
                    // with three roles, 0 becomes 2. With several targets the entries stay fixed
                    // and useItemChooseRoleIndex moves instead, stopping at 0 without wrapping.
                    if (SceneCanvas.self.game.systemPan.targetRoleIndex != null && SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1) {
                        SceneCanvas.self.game.systemPan.targetRoleIndex[0] = 
                            SceneCanvas.self.game.systemPan.targetRoleIndex[0] > 0 ? --SceneCanvas.self.game.systemPan.targetRoleIndex[0] : (byte) (SystemPan.roles.length - 1);
                    } else {
                        SystemPan.useItemChooseRoleIndex = SystemPan.useItemChooseRoleIndex > 0 ? --SystemPan.useItemChooseRoleIndex : SystemPan.useItemChooseRoleIndex;
                    }    
                } else if (key == 35){
                    SceneCanvas.self.game.systemPan.x_J_ShockR = 8;
                    if (SceneCanvas.self.game.systemPan.targetRoleIndex != null && SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1) {
                        SceneCanvas.self.game.systemPan.targetRoleIndex[0] = 
                            SceneCanvas.self.game.systemPan.targetRoleIndex[0] < (SystemPan.roles.length - 1)? ++SceneCanvas.self.game.systemPan.targetRoleIndex[0] : 0;
                    } else {
                        // With several targets, the forward move stops at targetRoleIndex.length -
                        // 1.
                        SystemPan.useItemChooseRoleIndex = SystemPan.useItemChooseRoleIndex < (SceneCanvas.self.game.systemPan.targetRoleIndex.length - 1)? ++SystemPan.useItemChooseRoleIndex : SystemPan.useItemChooseRoleIndex;
                    }
                }
            } else if (SystemPan.viewTag == SystemPan.view_goods_choose_role_equip) {
                final int keyOK = Key.LEFT_SOFT;
                final int keyCANCEL = Key.RIGHT_SOFT;
                if (key == keyOK || key == 8) {
                    // When isCanUseOfGoodsEquip passes, the bag equipment is put on at once.
                    // Otherwise the same forced-equip prompt or purchase request as in the
                    // equipment screen is shown.
                    if (SceneCanvas.self.game.systemPan.isCanUseOfGoodsEquip()) {
                        SceneCanvas.self.game.systemPan.replaceGoodsEquip();
                        SceneCanvas.self.game.systemPan.returnGoodsState();
                    } else {
                        if (SmsPan.force_use_equip > 0) {
                            String note = "能力不够，您目前有" + (int) SmsPan.force_use_equip + 
                                "次强行装备的机会，是否使用1次机会穿上该装备？";
                            SceneCanvas.self.showMeg(note, (byte) 1, SceneCanvas.self.game.systemPan.baseX,
                                    SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
                                    SceneCanvas.self.width - SceneCanvas.self.game.systemPan.baseX * 2,
                                    Tools.FONT_ROW_SPACE * 4 + 10, 4);
                        } else {
                            SceneCanvas.self.game.externalSms(SmsPan.smsAllType[21][0], 
                                    "抱歉，能力不够，您目前没有强行装备的机会，" + 
                                    "本次购买您将获得3次强行装备的机会，" + 
                                    "是否购买？");
                        }
                    }
                } else if (key == keyCANCEL) {
                    SceneCanvas.self.game.systemPan.returnGoodsState();
                } else if (key == 42) {
                    SceneCanvas.self.game.systemPan.x_J_ShockL = 8;
                    if (SceneCanvas.self.game.systemPan.targetRoleIndex != null && SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1) {
                        SceneCanvas.self.game.systemPan.targetRoleIndex[0] = 
                            SceneCanvas.self.game.systemPan.targetRoleIndex[0] > 0 ? --SceneCanvas.self.game.systemPan.targetRoleIndex[0] : (byte) (SystemPan.roles.length - 1);
                    } else {
                        SystemPan.useItemChooseRoleIndex = SystemPan.useItemChooseRoleIndex > 0 ? --SystemPan.useItemChooseRoleIndex : SystemPan.useItemChooseRoleIndex;
                    }
                } else if (key == 35) {
                    SceneCanvas.self.game.systemPan.x_J_ShockR = 8;
                    if (SceneCanvas.self.game.systemPan.targetRoleIndex != null && SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1) {
                        SceneCanvas.self.game.systemPan.targetRoleIndex[0] = 
                            SceneCanvas.self.game.systemPan.targetRoleIndex[0] < (SystemPan.roles.length - 1)? ++SceneCanvas.self.game.systemPan.targetRoleIndex[0] : 0;
                    } else {
                        SystemPan.useItemChooseRoleIndex = SystemPan.useItemChooseRoleIndex < (SceneCanvas.self.game.systemPan.targetRoleIndex.length - 1)? ++SystemPan.useItemChooseRoleIndex : SystemPan.useItemChooseRoleIndex;
                    }
                }
            } else if(SystemPan.viewTag == SystemPan.view_goods_type_choose){//选择物品分类
                if(key == Key.LEFT_SOFT || key == 8){
                    // goodsTypeChooseIndex 0 means items, 1 equipment and 2 materials. Each list
                    // is entered only when it is non-empty; its selectedIndex is copied into
                    // goodsIndex and showSelect is turned on.
                    switch(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex){
                    case 0:
                        if(SceneCanvas.self.game.systemPan.itemPans.getSize() > 0){
                            SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
                            SceneCanvas.self.game.systemPan.itemPans.showSelect = true;
                            SystemPan.viewTag = SystemPan.view_goods_item;
                        }else{
                            SceneCanvas.self.showAlert("包中无道具", true);
                        }
                        break;
                    case 1:
                        if(SceneCanvas.self.game.systemPan.goodsEquipPans.getSize() > 0){
                            SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
                            SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect = true;
                            SystemPan.viewTag = SystemPan.view_goods_equip;
                        }else{
                            SceneCanvas.self.showAlert("包中无装备", true);
                        }
                        break;
                    case 2:
                        if(SceneCanvas.self.game.systemPan.stuffPans.getSize() > 0){
                            SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
                            SceneCanvas.self.game.systemPan.stuffPans.showSelect = true;
                            SystemPan.viewTag = SystemPan.view_goods_stuff;
                        }else{
                            SceneCanvas.self.showAlert("包中无材料", true);
                        }
                        break;
                    }
                }else if(key == Key.RIGHT_SOFT){
                    // Leaving sets itemPans and goodsEquipPans to null and resets goodsIndex and
                    // the category to 0.
                    SceneCanvas.self.game.systemPan.opState = SystemPan.OP_CHOOSEMENU;
                    SceneCanvas.self.game.systemPan.itemPans = null;
                    SceneCanvas.self.game.systemPan.goodsEquipPans = null;
                    SystemPan.goodsIndex = 0;
                    
                    SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
                    SystemPan.recoverOperateListData();

                }else if(key == 2){
                    // The category wraps within 0 to 2: moving left from 0 gives 2 and moving
                    // right from 2 gives 0.
                    SceneCanvas.self.game.systemPan.goodsTypeChooseIndex--;
                    if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex < 0){
                        SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 2;
                    }
                }else if(key == 5){
                    SceneCanvas.self.game.systemPan.goodsTypeChooseIndex++;
                    if(SceneCanvas.self.game.systemPan.goodsTypeChooseIndex > 2){
                        SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
                    }
                }
            }else if(SystemPan.viewTag == SystemPan.view_goods_equip){//装备
                if(key == Key.LEFT_SOFT || key == 8){
                    // The equip/discard popup opens only when the equipment list exists and is
                    // non-empty.
                    if( SceneCanvas.self.game.systemPan.goodsEquipPans != null && SceneCanvas.self.game.systemPan.goodsEquipPans.getSize() > 0){
                        SystemPan.operateItemArr = new String[]{
                            "装备", "丢弃"
                        };
                        SystemPan.operateChoosedIndex = 0;
                    }
                }else if(key == Key.RIGHT_SOFT){
                    // Cancel hides the list's selection, drops the note text and returns to the
                    // category chooser.
                    SystemPan.goodsIndex = 0;
                    SystemPan.recoverOperateListData();
                    SceneCanvas.self.game.systemPan.goodsEquipPans.showSelect = false;
                    SystemPan.viewTag = SystemPan.view_goods_type_choose;
                    SceneCanvas.self.game.systemPan.noteText = null;
                }else if(key == 2){
                    // Every move copies goodsEquipPans.selectedIndex into goodsIndex and drops
                    // noteText.
                    SceneCanvas.self.game.systemPan.goodsEquipPans.leftItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                }else if(key == 5){
                    SceneCanvas.self.game.systemPan.goodsEquipPans.rightItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                }else if(key == 1){
                    SceneCanvas.self.game.systemPan.goodsEquipPans.upItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                    
                }else if(key == 6){
                    SceneCanvas.self.game.systemPan.goodsEquipPans.downItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.goodsEquipPans.selectedIndex;
                    SceneCanvas.self.game.systemPan.noteText = null;
                }
            }else if(SystemPan.viewTag == SystemPan.view_goods_item){//道具
                // No key is handled while playAni is set.
                if (SceneCanvas.self.game.systemPan.playAni == false) {// 播放使用动画时不响应按键
                    if (key == Key.LEFT_SOFT || key == 8) {
                        if ((SceneCanvas.self.game.systemPan.itemPans != null)
                                && (SceneCanvas.self.game.systemPan.itemPans
                                        .getSize() > 0)) {
                            // goodsIndex, taken from itemPans.selectedIndex, is used directly as a
                            // row of GameData.teamItems.
                            short id = GameData.getItemNumberIndex(GameData.teamItems[SystemPan.goodsIndex][0]);
                            if (id >= 0) {
                                byte type = GameData.itemType[id];
                                // Types 1, 2 and 5 offer use and discard, and type 3 offers only
                                // discard. Other types open no popup, although operateChoosedIndex
                                // is still reset to 0.
                                if ((type == 1)
                                        || (type == 5)
                                        || (type == 2)) {
                                    SystemPan.operateItemArr = new String[] { "使用", "丢弃" };
                                } else if (type == 3) {
                                    SystemPan.operateItemArr = new String[] { "丢弃" };
                                }
                            }
                        }
                        SystemPan.operateChoosedIndex = 0;
                    } else if (key == Key.RIGHT_SOFT) {
                        // Cancel hides the item selection and returns to the category chooser.
                        SystemPan.goodsIndex = 0;
                        SystemPan.recoverOperateListData();
                        SceneCanvas.self.game.systemPan.itemPans.showSelect = false;
                        SystemPan.viewTag = SystemPan.view_goods_type_choose;
                    } else if (key == 2) {
                        // Every move copies itemPans.selectedIndex into goodsIndex.
                        SceneCanvas.self.game.systemPan.itemPans.leftItem(true);
                        SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
                    } else if (key == 5) {
                        SceneCanvas.self.game.systemPan.itemPans.rightItem(true);
                        SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
                    } else if (key == 1) {
                        SceneCanvas.self.game.systemPan.itemPans.upItem(true);
                        SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
                    } else if (key == 6) {
                        SceneCanvas.self.game.systemPan.itemPans.downItem(true);
                        SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
                    }
                }
            }else if(SystemPan.viewTag == SystemPan.view_goods_stuff){//材料
                if(key == Key.LEFT_SOFT || key == 8){
                    // Materials only offer discard, and only when the list is non-empty.
                    if( SceneCanvas.self.game.systemPan.stuffPans != null && SceneCanvas.self.game.systemPan.stuffPans.getSize() > 0){
                        SystemPan.operateItemArr = new String[]{
                            "丢弃"
                        };
                        SystemPan.operateChoosedIndex = 0;
                    }
                }else if(key == Key.RIGHT_SOFT){
                    // Cancel hides the material selection and returns to the category chooser.
                    SystemPan.goodsIndex = 0;
                    SystemPan.recoverOperateListData();
                    SceneCanvas.self.game.systemPan.stuffPans.showSelect = false;
                    SystemPan.viewTag = SystemPan.view_goods_type_choose;
                }else if(key == 2){
                    // Every move copies stuffPans.selectedIndex into goodsIndex.
                    SceneCanvas.self.game.systemPan.stuffPans.leftItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
                }else if(key == 5){
                    SceneCanvas.self.game.systemPan.stuffPans.rightItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
                }else if(key == 1){
                    SceneCanvas.self.game.systemPan.stuffPans.upItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;
                }else if(key == 6){
                    SceneCanvas.self.game.systemPan.stuffPans.downItem(true);
                    SystemPan.goodsIndex = SceneCanvas.self.game.systemPan.stuffPans.selectedIndex;    
                }
            }
        }
    }
    
    public static void pointerPressed(int x, int y) {
        
    }
}
