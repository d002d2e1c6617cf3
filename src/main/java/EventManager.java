/*
 * Loads the map events for the current phase, finds the event area that the lead role's box
 * overlaps, and runs the chosen event's script one line per step. checkAutoEvent and
 * checkSpecialAutoEvent call startEvent, which is also public; startEvent resets the run state.
 * After that, each executeEvent call hands the line at step to doCommonEvent, which matches the
 * line's first token against a command word. Commands that finish at once call nextScript to
 * advance step. Commands that wait on dialogue, battles, shops, animations or focus moves leave
 * step alone until nextScript is called again. Braces open and close nesting layers, and two pair
 * stacks keyed by nestedLayer decide whether the lines inside a block run; inEventAutoPlay stays
 * true from startEvent to stopEvent and blocks every trigger in between.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EventManager {
	/**
	 * Events loaded by readFile for one phase. It is null when the file is missing or no entry
	 * passed the area and phase filter, so every loop over it checks for null.
	 */
	public Event[] events;
	/**
	 * The auto event the role was touching on the previous check. Keeping it stops checkAutoEvent
	 * from restarting the same event while the role stays inside its area; it is cleared once the
	 * role touches no event.
	 */
	private Event lastEvent;
	/**
	 * Result of the most recent condition line, committed by nextScript from conditionTag. A
	 * following "{" line pushes this value onto conditionStack, which is how a condition line
	 * gates the block after it.
	 */
	boolean lastCondition;
	/**
	 * Pending condition result for the current line: 0 means none, 1 means true and 2 means false.
	 * nextScript copies 1 or 2 into lastCondition and then resets it to 0, so a value lives for
	 * one line only.
	 */
	byte conditionTag;
	/**
	 * Set by the teleport command. While it is set, checkAutoEvent records whatever event the role
	 * lands on as lastEvent, so that event is not fired. The flag clears the first time the role
	 * touches no event.
	 */
	boolean ingoreEvent;
	/**
	 * Wall-clock start of a 暂停 wait; executeEvent returns early until pauseTime milliseconds have
	 * passed since this value.
	 */
	private long pauseStartTime;
	private short pauseTime;
	private boolean doPause;

	/**
	 * Decremented by executeEvent each time a new step is dispatched. While it is above zero,
	 * nextScript(1) advances step, so lines that would otherwise wait run straight through.
	 */
	public short continueExecScript;// 连续执行的脚本数量
	/**
	 * Set to the same count as continueExecScript. nextScript(0) and nextScript(2 or more)
	 * decrement it; type 2 or more advances step only once it reaches zero.
	 */
	public short coopScriptCount;
	
	private Event newEvent;
	/**
	 * Reset to 0 by startEvent and compared with the number given to the 战斗结果 command.
	 */
	byte battleResult;
	/**
	 * Set by checkManualEvent when the role box overlaps a manual, scripted, unfinished event;
	 * manualEvent holds that event. Both are cleared when no such event overlaps.
	 */
	public boolean inManualEvent;
	Event manualEvent;

	/**
	 * Type of the first enabled typed event area the role overlaps, or 0. checkSpecialArea
	 * rewrites it on every call.
	 */
	public byte specialAreaByte;

	/**
	 * Frame counter and colour index for the blinking markers drawn by paintComeAndGoNote.
	 */
	int colorTimeCount;
	int colorIndex;

	/**
	 * Index of the last step already dispatched. It starts at -1 so step 0 runs. A waiting line
	 * keeps step equal to prepStep, so later executeEvent calls do not dispatch it again.
	 */
	short prepStep = -1;
	/**
	 * True from startEvent until stopEvent. Every trigger check returns at once while it is set,
	 * so only one script runs at a time.
	 */
	public boolean inEventAutoPlay;
	public boolean toExecuteEvent;
	Event eventObj;
	/**
	 * Index into eventObj.script of the line to run next; nextScript is the usual way it grows.
	 */
	short step;
	/**
	 * Current brace depth of the running script. It rises on "{", falls on "}" but not below 0,
	 * and is the key used by both pair stacks.
	 */
	private short nestedLayer;
	boolean remark;

	public boolean mustLose;
	boolean storyBattle;
	/**
	 * Shared by all instances and loaded lazily by readSpecialAutoEvents. Entry n-1 is the event
	 * for auto-event number n.
	 */
	public static Event[] specialAutoEvents;

	/**
	 * Records a choice result for the current nesting layer in chooseResultStack. The stack is a
	 * flat array of pairs: the layer as a string, then the result. An existing pair for this layer
	 * is overwritten; otherwise the array grows by two. For example, with null, layer 1 and "A",
	 * the stack becomes ["1","A"]; then layer 2 and "B" gives ["1","A","2","B"].
	 */
	public void addChooseStack(String result) {
		if (chooseResultStack != null) {
			boolean flag = false;
			// Pairs sit at even indices, so stepping by 2 visits only the layer entries.
			for (int i = 0; i < chooseResultStack.length; i += 2) {
				if (chooseResultStack[i].equals(String.valueOf(nestedLayer))) {
					chooseResultStack[i + 1] = result;
					flag = true;
					return;
				}
			}
			if (!flag) {
				// No pair for this layer exists, so the array is copied into one two slots longer
				// and the new pair is written at the end.
				String[] temp = new String[chooseResultStack.length + 2];
				System.arraycopy(chooseResultStack, 0, temp, 0,
						chooseResultStack.length);
				chooseResultStack = temp;
				chooseResultStack[chooseResultStack.length - 2] = String
						.valueOf(nestedLayer);
				chooseResultStack[chooseResultStack.length - 1] = result;
			}
		} else {
			chooseResultStack = new String[2];
			chooseResultStack[0] = String.valueOf(nestedLayer);
			chooseResultStack[1] = result;
		}
	}

	/**
	 * Flat pairs of layer and choice result, kept in layer order because entries are only appended
	 * as nesting deepens.
	 */
	private String[] chooseResultStack;

	/**
	 * Truncates chooseResultStack at the first pair belonging to the current layer, dropping that
	 * pair and every pair after it. The backward loop keeps overwriting index, so the lowest
	 * matching index wins. Example: with ["1","A","2","B"] and nestedLayer 2, index becomes 2 and
	 * the stack shrinks to ["1","A"]. If the match is at index 0 the stack becomes null; if
	 * nothing matches, the stack is left unchanged.
	 */
	private void removeChooseStack() {
		if (chooseResultStack != null) {
			short index = -1;
			for (int i = chooseResultStack.length - 1; i > 0; i = i - 2) {
				if (Tools.str2int(chooseResultStack[i - 1]) == nestedLayer) {
					index = (short) (i - 1);
				}
			}
			if (index > 0) {
				String[] temp = new String[index];
				System.arraycopy(chooseResultStack, 0, temp, 0, temp.length);
				chooseResultStack = temp;
			} else if (index == 0) {
				chooseResultStack = null;
			}
		}
	}

	/**
	 * Returns the result stored for the current nesting layer, or null when the stack is null or
	 * holds no pair for that layer. 选择了 compares this value with its token.
	 */
	private String getChooseResultFromStack() {
		for (int i = 0; chooseResultStack != null
				&& i < chooseResultStack.length - 1; i = i + 2) {
			if (Tools.str2int(chooseResultStack[i]) == nestedLayer) {
				return chooseResultStack[i + 1];
			}
		}
		return null;
	}

	/**
	 * Flat pairs of nesting layer and condition, with 1 for true and 0 for false, in the same
	 * layout as chooseResultStack.
	 */
	short[] conditionStack;

	/**
	 * Stores the condition that opened the current layer, with the same overwrite-or-append rule
	 * as addChooseStack. "{" calls it right after nestedLayer is incremented, so the pair
	 * describes the block just opened.
	 */
	private void addToConditionStack(boolean result) {
		if (conditionStack != null) {
			boolean flag = false;
			for (int i = 0; i < conditionStack.length; i += 2) {
				if (conditionStack[i] == nestedLayer) {
					conditionStack[i + 1] = (short) (result ? 1 : 0);
					flag = true;
					return;
				}
			}
			if (!flag) {
				short[] temp = new short[conditionStack.length + 2];
				System.arraycopy(conditionStack, 0, temp, 0,
						conditionStack.length);
				conditionStack = temp;
				conditionStack[conditionStack.length - 2] = nestedLayer;
				conditionStack[conditionStack.length - 1] = (short) (result ? 1
						: 0);
			}
		} else {
			conditionStack = new short[2];
			conditionStack[0] = nestedLayer;
			conditionStack[1] = (short) (result ? 1 : 0);
		}
	}

	/**
	 * Drops the current layer's pair and everything after it, using the same lowest-match
	 * truncation as removeChooseStack. "}" calls it before nestedLayer is decremented.
	 */
	private void removeLastFromConditionStack() {
		if (conditionStack != null) {
			short index = -1;
			for (int i = conditionStack.length - 1; i > 0; i = i - 2) {
				if (conditionStack[i - 1] == nestedLayer) {
					index = (short) (i - 1);
				}
			}
			if (index > 0) {
				short[] temp = new short[index];
				System.arraycopy(conditionStack, 0, temp, 0, temp.length);
				conditionStack = temp;
			} else if (index == 0) {
				conditionStack = null;
			}
		}
	}

	/**
	 * A line may run only if no pair at or below the current layer holds 0, so a false outer block
	 * also disables every block inside it. Example: with [1,1,2,0], layer 2 gives false; layer 1
	 * gives true because the layer-2 pair is ignored. A null stack gives true.
	 */
	private boolean getConditionFromStack() {
		for (int i = 0; conditionStack != null && i < conditionStack.length - 1; i = i + 2) {
			if (conditionStack[i] <= nestedLayer) {
				if (conditionStack[i + 1] == 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Rebuilds events from a text resource. Entries are delimited by "eventN:" and "eventNEnd",
	 * with N running from 1 to eventAmount. An entry is kept only if it has an area and either
	 * lists no phase or lists the given phase. Missing entries are skipped.
	 */
	public void readFile(String file, int phase) {
		events = null;
		String eventFile = Tools.readUTFFile(file);
		if (eventFile != null) {
			Vector vc = new Vector();
			short allPhaseEventAmount = Tools.getShortProperty(eventFile,
					"eventAmount");
			for (int i = 0; i < allPhaseEventAmount; i++) {
				String eventContent = Tools.getSubString(eventFile, "event"
						+ (i + 1) + ":", "event" + (i + 1) + "End");
				if (eventContent != null) {
					short id = Tools.getShortProperty(eventContent, "id");
					byte type = Tools.getByteProperty(eventContent, "type");
					short[] eventPhase = Tools.getShortArrProperty(
							eventContent, "phase");
					String name = Tools.getStrProperty(eventContent, "name");
					short[] area = Tools.getShortArrProperty(eventContent,
							"area");
					boolean auto = Tools.getBooleanProperty(eventContent,
							"auto");
					boolean loop = Tools.getBooleanProperty(eventContent,
							"loop");
					boolean enable = Tools.getBooleanProperty(eventContent,
							"enable");
					// Script lines between "script:" and "scriptEnd" become token arrays. Element
					// 0 of each line is the command word that doCommonEvent matches.
					String[][] script = Tools.getStrLineArrEx2(eventContent,
							"script:", "scriptEnd", null);
					if (area != null) {// 必须要有区域
						if (eventPhase == null
								|| (eventPhase != null && Tools
										.intArrContain(eventPhase, phase))) {
							// 如果实例没有设置阶段或者实例设置的阶段和传进来的参数阶段符合条件。
							Event spEvent = new Event();
							spEvent.id = id;
							spEvent.type = type;
							spEvent.eventPhase = eventPhase;
							spEvent.name = name;
							spEvent.area = area;
							spEvent.auto = auto;
							spEvent.loop = loop;
							spEvent.enable = enable;
							spEvent.script = script;
							vc.addElement(spEvent);
						}
					}
				}
			}
			// events stays null rather than becoming an empty array when nothing qualified.
			if (vc.size() > 0) {
				events = new Event[vc.size()];
				vc.copyInto(events);
			}
		}
	}

	/**
	 * Called with the lead role's box; it fires an auto event only on entry into its area.
	 * Example: the role steps into A, so lastEvent is null and A starts. On the next check
	 * lastEvent equals newEvent, so nothing happens. After the role steps out, lastEvent is
	 * cleared and A can fire again on re-entry, unless it has been recorded as finished meanwhile.
	 */
	public void checkAutoEvent(short[] roleBlock) {
		if (inEventAutoPlay) {
			return;
		}
		if (roleBlock == null
				|| GameData.teamRoles[GameData.firstRoleIndex] == null) {
			return;
		}
		if (GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			return;// 可以穿越事件的状态
		}
		// getTouchedEvent returns only enabled, auto, unfinished events, so the auto and enable
		// tests below always hold for a non-null result.
		newEvent = getTouchedEvent(roleBlock);
		if (newEvent != null) {
			// After a teleport the landed-on event is taken as already seen, so the branch below
			// finds lastEvent equal to newEvent and fires nothing.
			if (ingoreEvent) {
				lastEvent = newEvent;
			}
			if (lastEvent == null) {
				lastEvent = newEvent;
				if (lastEvent.auto) {
					if (lastEvent.enable) {
						doEvent(lastEvent);
					}
				}
			} else if (lastEvent != newEvent) {
				// Moving straight from one event area into another one fires the new event without
				// first leaving all areas.
				lastEvent = null;
				lastEvent = newEvent;
				if (lastEvent.auto) {
					if (lastEvent.enable) {
						doEvent(lastEvent);
					}
				}
			}
		} else {
			lastEvent = null;
			if (ingoreEvent) {
				ingoreEvent = false;
			}
		}
	}

	/**
	 * Returns the first event, in array order, whose area overlaps the box and that is enabled,
	 * auto and not yet finished. area holds x, y, width and height, as the debug outline in
	 * paintEventBlock draws it.
	 */
	private Event getTouchedEvent(short[] checkBox) {
		if (inEventAutoPlay) {
			return null;
		}
		if (checkBox != null) {
			for (int i = 0; events != null && i < events.length; i++) {
				if (Tools.checkBoxInter(events[i].area[0], events[i].area[1],
						events[i].area[2], events[i].area[3], checkBox[0],
						checkBox[1], checkBox[2], checkBox[3])) {
					// 区域存在交点
					if (events[i].enable) {
						// 该事件可用
						if (events[i].auto) {
							// 该事件为自动触发
							if (!GameData.isFinishedEvent(events[i].id)) {
								return events[i];
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only marks the overlapped manual event and does not start it. Auto events, events without a
	 * script and finished events are passed over. A null box leaves the previous mark unchanged,
	 * while a box that overlaps no candidate clears it.
	 */
	public void checkManualEvent(short[] checkBox) {
		if (inEventAutoPlay) {
			return;
		}
		if (checkBox != null) {
			if (GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
				return;// 可以穿越事件的状态
			}
			boolean flag = false;
			for (int i = 0; events != null && i < events.length; i++) {
				if (Tools.checkBoxInter(events[i].area[0], events[i].area[1],
						events[i].area[2], events[i].area[3], checkBox[0],
						checkBox[1], checkBox[2], checkBox[3])) {
					// 区域存在交点
					if (events[i].enable) {
						// 该事件可用
						if (events[i].script != null) {
							// 包含脚本
							if (!events[i].auto) {
								// 该事件为手动触发
								if (!GameData.isFinishedEvent(events[i].id)) {
									inManualEvent = true;
									manualEvent = events[i];
									flag = true;
									break;

								}
							}
						}
					}
				}
			}
			if (!flag) {
				inManualEvent = false;
				manualEvent = null;
			}
		}
	}

	/**
	 * Starts the event only when it is an auto event and no script is running; non-auto events are
	 * ignored here.
	 */
	private void doEvent(Event eventTile) {
		if (inEventAutoPlay) {
			return;
		}
		if (eventTile.auto) {

			startEvent(eventTile);
			return;
		}
	}

	/**
	 * Shows script[startIndex] as a message box; the next token, if present, picks the layout.
	 * Types 0 and 1 give a box centred vertically, with 20-pixel side margins and a height of five
	 * text rows plus 10. Type 2 gives a full-width strip at y=5, one row plus 2 high. Example: on
	 * a 240-pixel-wide screen, type 0 gives w=200. It does not advance the script.
	 */
	private void doMessage(String[] script, int startIndex) {
		if (script != null) {
			byte type = 0;
			if (startIndex + 1 < script.length) {
				type = Tools.str2byte(script[startIndex + 1]);
			}
			int x = 20;
			int y = 30;
			int w = 0;
			int h = 0;
			if (type == 0 || type == 1) {
				x = 20;
				w = SceneCanvas.self.width - x * 2;
				h = Tools.FONT_ROW_SPACE * 5 + 10;
				y = (SceneCanvas.self.height - h) / 2;
			} else if (type == 2) {
				w = SceneCanvas.self.width - (x = 0) * 2;
				h = Tools.FONT_ROW_SPACE + 2;
				y = 5;
			}

			SceneCanvas.self.showMeg(script[startIndex], type, x, y, w, h, 1);
		}
	}

	/**
	 * Resets all run state for a new event: step 0, prepStep -1, nesting 0, empty stacks, no
	 * pending condition and no continuous run. The team's animation frames are reset. In Taroma
	 * mode the lead role is instead landed at its current spot through endFly.
	 */
	public void startEvent(Event eventObj) {
		if (inEventAutoPlay) {
			return;
		}
		inEventAutoPlay = true;
		this.eventObj = eventObj;
		step = 0;// 执行脚本
		prepStep = -1;
		battleResult = (byte) 0;
		nestedLayer = 0;
		chooseResultStack = null;
		conditionStack = null;
		if (!Game.inTaroma) {
			for (int j = 0; j < GameData.teamRoles.length; j++) {
				GameData.teamRoles[j].setFrame(0);
			}
		} else {
			GameData.teamRoles[GameData.firstRoleIndex].endFly(
					GameData.teamRoles[GameData.firstRoleIndex].xPosition,
					GameData.teamRoles[GameData.firstRoleIndex].yPosition,
					GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
		}
		// lastCondition starts true, so a "{" with no preceding condition opens a block that runs.
		lastCondition = true;
		conditionTag = 0;
		continueExecScript = 0;
		coopScriptCount = 0;
		toExecuteEvent = true;
	}

	/**
	 * Ends the run without recording the event as finished; only the end-of-script path in
	 * executeEvent calls checkFinishEvent first.
	 */
	private void stopEvent() {
		toExecuteEvent = false;
		eventObj = null;
		inEventAutoPlay = false;
	}

	/**
	 * Called repeatedly. Lines that advance step at once are dispatched in the same call, because
	 * the loop index reaches the new step next. Example: with 更新阶段 at step 0 and 对话 at step 1, one
	 * call runs both; it stops after the dialogue, since nextScript(1) leaves step at 1 outside
	 * continuous mode.
	 */
	public void executeEvent() {
		if (toExecuteEvent) {
			// When the 暂停 wait has elapsed, nextScript(0) moves past the pause line before
			// dispatching resumes.
			if (doPause) {
				if (System.currentTimeMillis() - pauseStartTime <= pauseTime) {
					return;
				} else {
					doPause = false;
					nextScript(0);
				}
			}
			for (int i = 0; eventObj != null && eventObj.script != null
					&& i < eventObj.script.length; i++) {
				// step > prepStep makes sure each step is dispatched once; a waiting line keeps
				// step equal to prepStep until something advances it.
				if (i == step && step > prepStep) {
					prepStep = step;
					if (continueExecScript > 0) {
						continueExecScript--;
					}
					if (!remark) {
						if (eventObj.script[i][0].startsWith("/*")) {
							remark = true;
							step++;
						} else {
							doCommonEvent(eventObj.script[i], 0);
						}
					} else {
						if (eventObj.script[i][0].startsWith("*/")) {
							remark = false;
							step++;
						} else {
							step++;
						}
					}
				}
			}
			// Past the last line the event is finished: non-loop events get recorded, then the run
			// stops. A script stopped earlier by stopEvent has eventObj null and never reaches
			// this point.
			if (eventObj != null && eventObj.script != null
					&& step > eventObj.script.length - 1) {
				checkFinishEvent();
				stopEvent();
				return;

			}
		}
	}

	/**
	 * Only events with loop false and a positive id are recorded, which makes getTouchedEvent and
	 * checkSpecialAutoEvent skip them afterwards.
	 */
	private void checkFinishEvent() {
		if (eventObj != null) {
			if (!eventObj.loop && eventObj.id > 0) {
				GameData.addFinishedEvent(eventObj.id);
			}
		}
	}

	/**
	 * Dispatches one script line by its token at startIndex. A condition command that holds and
	 * has more tokens calls this method again on the rest of the line. Example: with
	 * ["有道具","5","获取道具","7"], if item 5 is held, conditionTag becomes 1 and item 7 is granted.
	 * That branch's nextScript(0) commits lastCondition true, so a following "{" block runs.
	 */
	private void doCommonEvent(String[] script, int startIndex) {
		// 结束大括号
		if (script[startIndex].equals("}")) {
			// Braces are handled before the condition gate, so skipped blocks still keep
			// nestedLayer balanced. The closing layer's condition and choice records are dropped
			// before the depth falls.
			removeLastFromConditionStack();
			removeChooseStack();
			if (nestedLayer > 0) {
				nestedLayer--;
			}
			nextScript(0);
			return;
		}
		// 开始记录大括号
		else if (script[startIndex].equals("{")) {
			// The depth is raised first so the pushed condition is keyed to the new layer.
			nestedLayer++;
			addToConditionStack(lastCondition);
			nextScript(0);
			return;
		}
		// 外层条件不成立时跳过
		if (!getConditionFromStack()) {
			nextScript(0);
			return;
		}

		/* 对话 */
		if (script[startIndex].equals("对话")) {
			// nextScript(1) advances only in continuous mode; otherwise the line waits until
			// nextScript is called again.
			SceneCanvas.self.game.doChat(script, startIndex + 1);
			nextScript(1);
		}
		/* 开始战斗 */
		else if (script[startIndex].equals("战斗")) {
			// No nextScript here, so the script waits on this line until it is advanced from
			// outside this method.
			SceneCanvas.self.game.doBattle(script, startIndex+1);
		}
		/* 开始战斗 */
		else if (script[startIndex].equals("剧情战斗")) {
			storyBattle = true;
			SceneCanvas.self.game.doBattle(script, startIndex+1);
		}
		/* 清除BOSS */
		else if (script[startIndex].equals("清除BOSS")) {
			// 清除BOSS and 清除敌人 both call bossFlash, and neither advances step.
			SceneCanvas.self.game.bossFlash(Tools.str2int(script[startIndex + 1]));
		}
		/* 清除敌人 */
		else if (script[startIndex].equals("清除敌人")) {
			SceneCanvas.self.game.bossFlash(Tools.str2int(script[startIndex + 1]));
		}
		/* 复活角色ID */
		else if (script[startIndex].equals("复活角色")) {
			SceneCanvas.self.game.reliveRoleId(Tools.str2int(script[startIndex + 1]));
		}
		/* 更新阶段 */
		else if (script[startIndex].equals("更新阶段")) {
			// Only the stored phase changes; events already loaded by readFile are not reloaded
			// here.
			GameData.phase = Tools.str2byte(script[startIndex + 1]);
			nextScript(0);
		}
		/* 去除事件 */
		else if (script[startIndex].equals("去除事件")) {
			GameData.addFinishedEvent(Tools.str2int(script[startIndex + 1]));
			nextScript(0);
		}
		/* 加入事件 */
		else if (script[startIndex].equals("加入事件")) {
			GameData.addNoFinishedEvent(Tools.str2int(script[startIndex + 1]));
			nextScript(0);
		}
		/* 获取道具 */
		else if (script[startIndex].equals("获取道具")) {
			// The count token is optional; with only an item id, one item is added.
			if (startIndex + 2 <= script.length - 1) {
				GameData.addItem(Tools.str2int(script[startIndex + 1]), Tools
						.str2int(script[startIndex + 2]));
			} else {

				GameData
						.addItem(Tools.str2int(script[startIndex + 1]), 1);
			}
			nextScript(0);
		}
		/* 获取材料 */
		else if (script[startIndex].equals("获取材料")) {
			if (startIndex + 2 <= script.length - 1) {

				GameData.addStuff(Tools.str2int(script[startIndex + 1]), Tools
						.str2int(script[startIndex + 2]));
			} else {
				GameData
						.addStuff(Tools.str2int(script[startIndex + 1]), 1);
			}
			nextScript(0);
		}
		/* 获取装备 */
		else if (script[startIndex].equals("获取装备")) {
			if (startIndex + 2 <= script.length - 1) {

				GameData.addEquipToBag(Tools.str2int(script[startIndex + 1]),
						Tools.str2int(script[startIndex + 2]));
			} else {
				GameData.addEquipToBag(Tools.str2int(script[startIndex + 1]),
						2);
			}
			nextScript(0);
		}
		/* 获取技能 */
		else if (script[startIndex].equals("获取技能")) {
			// Two tokens mean role id and skill, and the skill is given only if that sprite
			// exists. One token means a skill for the lead role.
			if (startIndex + 2 <= script.length - 1) {
				int roleId = Tools.str2int(script[startIndex + 1]);
				byte skill = Tools.str2byte(script[startIndex + 2]);
				Sprite role = SceneCanvas.self.game.getSprite(roleId);
				if (role != null) {
					GameData.addSkill(role, skill);
				}
			} else if (startIndex + 1 <= script.length - 1) {
				GameData.addSkill(GameData.teamRoles[GameData.firstRoleIndex],
						Tools.str2int(script[startIndex + 1]));
			}
			nextScript(0);
		}
		/* 扣除技能 */
		else if (script[startIndex].equals("扣除技能")) {
			if (startIndex + 2 <= script.length - 1) {
				int roleId = Tools.str2int(script[startIndex + 1]);
				byte skill = Tools.str2byte(script[startIndex + 2]);
				Sprite role = SceneCanvas.self.game.getSprite(roleId);

				if (role != null) {
					GameData.removeSkill(role, skill);
					GameData.updateRoleData(GameData.teamRoles);
				}
			} else if (startIndex + 1 <= script.length - 1) {
				GameData.removeSkill(GameData.teamRoles[GameData.firstRoleIndex],
						Tools.str2int(script[startIndex + 1]));
				GameData.updateRoleData(GameData.teamRoles);
			}
			nextScript(0);
		}
		/* 提示信息 */
		else if (script[startIndex].equals("提示信息")) {
			doMessage(script, startIndex + 1);
		}
		/* 换场景 */
		else if (script[startIndex].equals("换场景")) {
			// Tokens after the scene number and position are appended to initFocusData before the
			// scene change. This branch does not advance step.
			if (startIndex + 3 < script.length) {
				for (int i = startIndex + 3; i < script.length; i++) {
					SceneCanvas.self.game.initFocusData = Tools
							.addToShortArr(
									SceneCanvas.self.game.initFocusData,
									Tools.str2short(script[i]));
				}
			}
			changeScene(Tools.str2byte(script[startIndex + 1]), Tools
					.str2byte(script[startIndex + 2]));
		}
		/* 瞬移 */
		else if (script[startIndex].equals("瞬移")) {
			short roleId = Tools.str2short(script[startIndex + 1]);
			short toX = Tools.str2short(script[startIndex + 2]);
			short toY = Tools.str2short(script[startIndex + 3]);
			byte dir = (byte) -1;
			if (startIndex + 4 < script.length) {
				dir = Tools.str2byte(script[startIndex + 4]);
			}
			// Marking the teleport makes checkAutoEvent treat the arrival area as already seen.
			ingoreEvent = true;
			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			if (role != null) {
				role.xPosition = toX;
				role.yPosition = toY;
				// Direction is optional; -1 keeps the current facing. Follower coordinates are
				// renewed only for the lead role and only when a direction was given.
				if (dir >= 0) {
					role.changeDirect(dir);
					if (role == GameData.teamRoles[GameData.firstRoleIndex]) {
						role.renewFollowCoord();
					}
				}
			}
			nextScript(0);
		}
		/* 转向 */
		else if (script[startIndex].equals("转向")) {
			short roleId = Tools.str2short(script[startIndex + 1]);
			byte dir = Tools.str2byte(script[startIndex + 2]);
			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			if (role != null) {
				role.changeDirect(dir);
			}
			nextScript(0);
		}
		/* 移动 */
		else if (script[startIndex].equals("走动")) {
			// Sprites whose body path does not end in ".av" skip the walk and advance. Any
			// exception, such as too few tokens, also just advances with nextScript(0).
			try {
				short roleId = Tools.str2short(script[startIndex + 1]);
				short roleNumberIndex = GameData.getRoleNumberIndex(roleId);
				if (roleNumberIndex >= 0) {
					String bodyPath = GameData.roleBodys[roleNumberIndex];
					if (!bodyPath.endsWith(".av")) {
						nextScript(0);
						return;
					}
				}
				byte dir = Tools.str2byte(script[startIndex + 2]);
				Sprite role = SceneCanvas.self.game.getSprite(roleId);
				if (role != null) {
					byte speed = 4;
					// Directions 0 to 3 face that way and walk the distance at token 3, with an
					// optional speed at token 4 (default 4). A negative distance first turns off
					// autoChangeDir.
					if (dir < 4) {
						role.changeDirect(dir);
						int distance = Tools.str2int(script[startIndex + 3]);
						if (startIndex + 4 < script.length) {
							speed = Tools.str2byte(script[startIndex + 4]);
						}
						if (distance > 0) {
							role.walkToFront(distance, speed);
						} else if (distance < 0) {
							role.autoChangeDir = false;
							role.walkToFront(distance, speed);
						}

					} else {
						// Directions 4 and up call walkTo with tokens 3 to 5 and an optional speed
						// at token 6; direction 4 sets firstX and any higher value clears it.
						if (dir == 4) {
							role.firstX = true;
						} else {
							role.firstX = false;
						}
						if (startIndex + 6 < script.length) {
							speed = Tools.str2byte(script[startIndex + 6]);
						}

						role.walkTo(Tools.str2int(script[startIndex + 3]), Tools.str2int(script[startIndex + 4]),
								Tools.str2int(script[startIndex + 5]), speed);
					}

					// A found role waits unless in continuous mode. A missing role uses type 2,
					// which advances once coopScriptCount reaches zero, so it advances at once
					// when no continuous run is active.
					nextScript(1);
				} else {
					nextScript(2);
				}
			} catch (Exception e) {
				nextScript(0);
			}

		}
		/* 战斗结果 */
		else if (script[startIndex].equals("战斗结果")) {
			// Compares the number token with battleResult; the branches below follow the shared
			// condition pattern.
			if (Tools.str2int(script[startIndex + 1]) == battleResult) {
				// A true result is written only if nothing failed earlier on the line, so chained
				// conditions act as AND. Example: ["有道具","5","有任务","3"] ends false if task 3 is
				// absent, even when item 5 is held.
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 对话中选择 */
		else if (script[startIndex].equals("对话中选择")) {
			if (SceneCanvas.self.game.chatBoard == null) {
				SceneCanvas.self.game.chatBoard = new Chat();
				SceneCanvas.self.game.chatBoard.baseInit();

			}
			// Every token after the command becomes a choice option. The line then waits, and a
			// later 选择了 line reads the value stored by addChooseStack for the current layer.
			SceneCanvas.self.game.chatBoard.chooseStr = new String[script.length
					- (startIndex + 1)];
			for (int j = startIndex + 1; j < script.length; j++) {
				SceneCanvas.self.game.chatBoard.chooseStr[j - (startIndex + 1)] = script[j];
			}
			SceneCanvas.self.game.chatBoard.state = Chat.STATE_CHOOSE;
			SceneCanvas.self.game.inChating = true;
			SceneCanvas.self.game.stopChatSprite();
			SceneCanvas.self.game.chatBoard.visible = true;
			return;
		}
		/* 选择了 */
		else if (script[startIndex].equals("选择了")) {
			// Holds when the result stored for the current layer equals the token. With no stored
			// result it is false.
			String result = getChooseResultFromStack();
			if (result != null && result.equals(script[startIndex + 1])) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 加入任务 */
		else if (script[startIndex].equals("加入任务")) {
			GameData.addTask(Tools.str2byte(script[startIndex + 1]));
			nextScript(0);
		}
		/* 移除任务 */
		else if (script[startIndex].equals("移除任务")) {
			GameData.removeTask(Tools.str2byte(script[startIndex + 1]));
			nextScript(0);
		}
		/* 有任务 */
		else if (script[startIndex].equals("有任务")) {
			// The condition holds when the task id is in GameData.taskByteArr; 无任务 below is the
			// negation.
			if (Tools.intArrContain(GameData.taskByteArr, Tools
					.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}

		/* 无任务 */
		else if (script[startIndex].equals("无任务")) {
			if (!Tools.intArrContain(GameData.taskByteArr, Tools
					.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}

		/* 已发生事件 */
		else if (script[startIndex].equals("已发生事件")) {
			int eventId = Tools.str2int(script[startIndex + 1]);
			// The condition holds when the event id has already been recorded in
			// GameData.finishedEvent.
			if (Tools.intArrContain(GameData.finishedEvent, eventId)) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 未发生事件 */
		else if (script[startIndex].equals("未发生事件")) {
			int eventId = Tools.str2int(script[startIndex + 1]);
			if (!Tools.intArrContain(GameData.finishedEvent, eventId)) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 有道具 */
		else if (script[startIndex].equals("有道具")) {
			// Holds when at least one of the item is held; 无道具 holds for a count of zero or less.
			int itemCount = GameData
					.getItemCount(Tools.str2int(script[startIndex + 1]));
			if (itemCount > 0) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 无道具 */
		else if (script[startIndex].equals("无道具")) {
			int itemCount = GameData
					.getItemCount(Tools.str2int(script[startIndex + 1]));
			if (itemCount <= 0) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 有技能 */
		else if (script[startIndex].equals("有技能")) {
			int RoleIndex = Tools.str2int(script[startIndex + 1]);
			int SkillNum = Tools.str2int(script[startIndex + 2]);
			boolean result;
			// The role token is a 1-based team position. Example: "有技能 1 12" checks teamRoles[0]
			// for skill 12; a haveSkill index of 0 or more counts as having it.
			if (GameData.haveSkill(GameData.teamRoles[RoleIndex - 1].skill,
					SkillNum) >= 0) {
				result = true;
			} else {
				result = false;
			}
			if (result) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 3 < script.length) {
					doCommonEvent(script, startIndex + 3);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 无技能 */
		else if (script[startIndex].equals("无技能")) {
			int RoleIndex = Tools.str2int(script[startIndex + 1]);
			int SkillNum = Tools.str2int(script[startIndex + 2]);
			if (GameData.haveSkill(GameData.teamRoles[RoleIndex - 1].skill,
					SkillNum) < 0) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 3 < script.length) {
					doCommonEvent(script, startIndex + 3);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 扣除道具 */
		else if (script[startIndex].equals("扣除道具")) {
			if (startIndex + 2 <= script.length - 1) {
				GameData.removeItem(Tools.str2int(script[startIndex + 1]),
						Tools.str2int(script[startIndex + 2]));
			} else {
				GameData.removeItem(Tools.str2int(script[startIndex + 1]),
						1);
			}
			nextScript(0);
		}
		/* 扣除材料 */
		else if (script[startIndex].equals("扣除材料")) {
			if (startIndex + 2 <= script.length - 1) {
				GameData.removeStuff(Tools.str2int(script[startIndex + 1]),
						Tools.str2int(script[startIndex + 2]));
			} else {
				GameData.removeStuff(Tools.str2int(script[startIndex + 1]),
						1);
			}
			nextScript(0);
		}
		/* 结束脚本 */
		else if (script[startIndex].equals("结束脚本")) {
			// Stops the run without checkFinishEvent, so the event is not recorded as finished and
			// can trigger again.
			stopEvent();

		}
		/* 游戏结局 */
		else if (script[startIndex].equals("游戏结局")
				|| script[startIndex].equals("游戏结局2")) {
			Main.self.stopMusic();
			SceneCanvas.self.game.endingNum = Tools
					.str2byte(script[startIndex + 1]);
			if (script[startIndex].equals("游戏结局2")) {
				SceneCanvas.self.game.endingType = 2;
				stopEvent();
				GameData.addFinishedEvent(Tools.str2int(script[startIndex + 2]));
			} else {
				SceneCanvas.self.game.endingType = 1;
			}
			SceneCanvas.self.game.state = Game.STATE_ENDING;
			SceneCanvas.self.game.loadGameWinRes();
		}
		/* 场景抖动 */
		else if (script[startIndex].equals("场景抖动")) {
			SceneCanvas.self.game.cityShock = true;
			nextScript(0);
		}
		/* 场景抖动停 */
		else if (script[startIndex].equals("场景抖动停")) {
			SceneCanvas.self.game.cityShock = false;
			nextScript(0);
		}
		/* 加入队伍 */
		else if (script[startIndex].equals("加入队伍")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			// A role already on the map gets its data copied from the team file. For ids 2 and 3
			// it also gets battle data and full HP and MP.
			if (role != null) {
				// 复制数据
				String teamFile = Tools.readUTFFile("/bin/team.bin");
				GameData.loadSpriteData(role, teamFile);
				GameData.addTeamRole(role, teamFile);
				role.stopAutoMove();
				if (role.id == 2 || role.id == 3) {
					String roleStr = Tools.getSubString(teamFile, "role"
							+ role.id + ":", "role" + role.id + "end");
					GameData.getRoleBattleData(role, roleStr);
					role.statusData[Sprite.STATUS_HP] = role.getTotalHPMax();
					role.statusData[Sprite.STATUS_MP] = role.getTotalMPMax();
				}
			} else {
				// A role not on the map is built from the team file and added to the sprite layer.
				// Its HP and MP are filled whatever its id.
				String teamFile = Tools.readUTFFile("/bin/team.bin");
				Sprite sprite = GameData.getSpriteById(roleId, teamFile);
				GameData.addTeamRole(sprite, teamFile);
				SceneCanvas.self.game.spriteLayer.addSprite(sprite);
				if (sprite.id == 2 || sprite.id == 3) {
					String roleStr = Tools.getSubString(teamFile, "role"
							+ sprite.id + ":", "role" + sprite.id + "end");
					GameData.getRoleBattleData(sprite, roleStr);
				}
				sprite.statusData[Sprite.STATUS_HP] = sprite.getTotalHPMax();
				sprite.statusData[Sprite.STATUS_MP] = sprite.getTotalMPMax();
			}
			nextScript(0);
		}

		/* 离开队伍 */
		else if (script[startIndex].equals("离开队伍")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			GameData.removeTeamRole(roleId);
			SceneCanvas.self.game.startAllNpcAutoWalk();
			nextScript(0);
		} else if (script[startIndex].equals("买道具")) {
			// Shop commands open the shop screen and do not advance step. The sell screens take no
			// list number.
			SceneCanvas.self.game.enterShop("买道具",
					Tools.str2int(script[startIndex + 1]));
		} else if (script[startIndex].equals("卖道具")) {
			SceneCanvas.self.game.enterShop("卖道具", 0);
		} else if (script[startIndex].equals("买装备")) {
			SceneCanvas.self.game.enterShop("买装备",
					Tools.str2int(script[startIndex + 1]));
			SceneCanvas.self.game.shopEquipRank = -1;
		} else if (script[startIndex].equals("卖装备")) {
			SceneCanvas.self.game.enterShop("卖装备", 0);
		} else if (script[startIndex].equals("升级装备")) {
			SceneCanvas.self.game.enterUpEQUIP("升级装备",
					Tools.str2int(script[startIndex + 1]));
		} else if (script[startIndex].equals("改变属性")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			int propIndex = Tools.str2int(script[startIndex + 2]);
			int changeValue = Tools.str2int(script[startIndex + 3]);
			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			// The change is added, so negative values subtract. Property indices beyond statusData
			// are ignored, though the line still advances.
			if (role != null && propIndex < role.statusData.length) {
				role.statusData[propIndex] += changeValue;
				GameData
						.updateRoleData(new Sprite[] { role });
			}
			nextScript(0);
		} else if (script[startIndex].equals("移除NPC")) {
			short roleId = Tools.str2short(script[startIndex + 1]);
			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			if (role != null) {
				// After removal the layer is re-sorted and cleared of deleted entries so the
				// sprite is not drawn again.
				SceneCanvas.self.game.spriteLayer.removeSprite(role);
				SceneCanvas.self.game.spriteLayer.sortSprite();
				SceneCanvas.self.game.spriteLayer.clearDeleted();
			}
			nextScript(0);
		} else if (script[startIndex].equals("改复活点")) {
			GameData.liveBackScene = Tools.str2short(script[startIndex + 1]);
			GameData.liveBackPos = Tools.str2byte(script[startIndex + 2]);
			nextScript(0);
		} else if (script[startIndex].equals("道具数量")) {
			short itemNum = Tools.str2short(script[startIndex + 1]);
			String compare = script[startIndex + 2];
			int itemCount = Tools.str2int(script[startIndex + 3]);
			// Only 大于 and 小于 are understood. Any other word advances without setting conditionTag,
			// so lastCondition keeps its earlier value.
			if (compare.equals("大于")) {
				if (GameData.getItemCount(itemNum) > itemCount) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 4 < script.length) {
						doCommonEvent(script, startIndex + 4);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else if (compare.equals("小于")) {
				if (GameData.getItemCount(itemNum) < itemCount) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 4 < script.length) {
						doCommonEvent(script, startIndex + 4);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else {
				nextScript(0);
			}
		} else if (script[startIndex].equals("材料数量")) {
			short stuffNum = Tools.str2short(script[startIndex + 1]);
			String compare = script[startIndex + 2];
			int stuffCount = Tools.str2int(script[startIndex + 3]);
			if (compare.equals("大于")) {
				if (GameData.getStuffCount(stuffNum) > stuffCount) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 4 < script.length) {
						doCommonEvent(script, startIndex + 4);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else if (compare.equals("小于")) {
				if (GameData.getStuffCount(stuffNum) < stuffCount) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 4 < script.length) {
						doCommonEvent(script, startIndex + 4);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else {
				nextScript(0);
			}
		} else if (script[startIndex].equals("判断属性")) {
			// Looks up the role by id in GameData.roleDatas. A failed comparison sets conditionTag
			// 2, and the nextScript(0) after the loop commits it. If no role has the id,
			// conditionTag stays 0 and lastCondition keeps its earlier value.
			int roleId = Tools.str2int(script[startIndex + 1]);
			int propIndex = Tools.str2int(script[startIndex + 2]);
			String compare = script[startIndex + 3];
			int compareTo = Tools.str2int(script[startIndex + 4]);
			if (compare.equals("大于")) {
				boolean found = false;
				for (int j = 0; GameData.roleDatas != null
						&& j < GameData.roleDatas.length; j++) {
					if (GameData.roleDatas[j].id == roleId) {
						if (GameData.roleDatas[j].statusData[propIndex] > compareTo) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 5 < script.length) {
								doCommonEvent(script, startIndex + 5);
							} else {
								nextScript(0);
							}
							found = true;
							break;
						} else {
							conditionTag = 2;
						}

					}
				}
				if (!found) {
					nextScript(0);
				}
			} else if (compare.equals("小于")) {
				boolean found = false;
				for (int j = 0; GameData.roleDatas != null
						&& j < GameData.roleDatas.length; j++) {
					if (GameData.roleDatas[j].id == roleId) {
						if (GameData.roleDatas[j].statusData[propIndex] < compareTo) {
							if (conditionTag == 0) {
								conditionTag = 1;
							}
							if (startIndex + 5 < script.length) {
								doCommonEvent(script, startIndex + 5);
							} else {
								nextScript(0);
							}
							found = true;
							break;
						} else {
							conditionTag = 2;
						}
					}
				}
				if (!found) {
					nextScript(0);
				}
			} else {
				nextScript(0);
			}
		} else if (script[startIndex].equals("播放动作")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			int actId = Tools.str2int(script[startIndex + 2]);
			// The play count is optional and defaults to 0. The line waits, since this branch does
			// not advance step.
			int playCount = 0;
			if (startIndex + 3 < script.length) {
				playCount = Tools.str2int(script[startIndex + 3]);
			}

			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			if (role != null) {
				role.setFrame(0);
				role.ani.setAct(actId);
				role.actPlayCount = playCount;
				role.inActPlaying = true;
			}
		} else if (script[startIndex].equals("休息")) {
			// Every team member is restored to full HP and MP before the rest state starts; the
			// line does not advance step.
			for (int j = 0; j < GameData.teamRoles.length; j++) {
				GameData.teamRoles[j].statusData[Sprite.STATUS_HP] = GameData.teamRoles[j].getTotalHPMax();
				GameData.teamRoles[j].statusData[Sprite.STATUS_MP] = GameData.teamRoles[j].getTotalMPMax();
			}
			GameData.updateRoleData(GameData.teamRoles);
			SceneCanvas.self.game.sleepCounter = 20;
			SceneCanvas.self.game.sleeping = true;

		} else if (script[startIndex].equals("载入人物")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			int x = Tools.str2int(script[startIndex + 2]);
			int y = Tools.str2int(script[startIndex + 3]);
			int faceto = Tools.str2int(script[startIndex + 4]);
			byte canPlay = 0;
			if (startIndex + 5 < script.length) {
				canPlay = Tools.str2byte(script[startIndex + 5]);
			}
			Sprite role = SceneCanvas.self.game.getSprite(roleId);
			if (role != null) {
				// Roles with ids 1 to 3 already on the map reload their sprite data. Other roles
				// are only moved, turned and stopped.
				if (roleId >= 1 && roleId <= 3) {
					GameData.loadSpriteData(role, null);
				}
				role.xPosition = (short) x;
				role.yPosition = (short) y;
				role.changeDirect(faceto);
				role.stopAutoMove();
				if (canPlay == 1) {
					role.canPlay = true;
				}
			} else {
				// A role not on the map is built by id and added to the sprite layer after being
				// placed.
				role = GameData.getSpriteById(roleId, null);
				role.xPosition = (short) x;
				role.yPosition = (short) y;
				role.changeDirect(faceto);
				role.stopAutoMove();
				if (canPlay == 1) {
					role.canPlay = true;
				}
				SceneCanvas.self.game.spriteLayer.addSprite(role);
			}
			nextScript(0);
		} else if (script[startIndex].equals("有装备")) {
			// The condition holds when haveEquip is true for the two numeric tokens and the byte
			// token; 无装备 is the negation.
			if (GameData.haveEquip(Tools.str2int(script[startIndex + 1]), Tools
					.str2int(script[startIndex + 2]), Tools
					.str2byte(script[startIndex + 3]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 4 < script.length) {
					doCommonEvent(script, startIndex + 4);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		} else if (script[startIndex].equals("无装备")) {
			if (!GameData.haveEquip(Tools.str2int(script[startIndex + 1]), Tools
					.str2int(script[startIndex + 2]), Tools
					.str2byte(script[startIndex + 3]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 4 < script.length) {
					doCommonEvent(script, startIndex + 4);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		} else if (script[startIndex].equals("必败战斗")) {
			// Marks the coming battle as must-lose and starts it; the line waits like 战斗.
			mustLose = true;
			SceneCanvas.self.game.doBattle(script, startIndex+1);
		} else if (script[startIndex].equals("金钱数量")) {
			// Compares GameData.money with the value, using the same 大于 and 小于 rule as 道具数量.
			int money = GameData.money;
			String compare = script[startIndex + 1];
			int compareTo = Tools.str2int(script[startIndex + 2]);
			if (compare.equals("大于")) {
				if (money > compareTo) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 3 < script.length) {
						doCommonEvent(script, startIndex + 3);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else if (compare.equals("小于")) {
				if (money < compareTo) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 3 < script.length) {
						doCommonEvent(script, startIndex + 3);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else {
				nextScript(0);
			}
		} else if (script[startIndex].equals("平移")) {
			{
				short roleId = Tools.str2short(script[startIndex + 1]);
				byte dir = Tools.str2byte(script[startIndex + 2]);
				Sprite role = SceneCanvas.self.game.getSprite(roleId);
				if (role != null) {
					// Direction 0 moves down, 1 up, 2 left and 3 right by the token amount. Other
					// values leave the position unchanged.
					switch (dir) {
					case 0:
						role.yPosition += Tools.str2int(script[startIndex + 3]);
						break;
					case 1:
						role.yPosition -= Tools.str2int(script[startIndex + 3]);
						break;
					case 2:
						role.xPosition -= Tools.str2int(script[startIndex + 3]);
						break;
					case 3:
						role.xPosition += Tools.str2int(script[startIndex + 3]);
						break;
					default:
						break;
					}
				}
			}
			nextScript(0);
		} else if (script[startIndex].equals("连续执行")) {
			// The advance comes first so this line's own decrement of coopScriptCount is not taken
			// from the new count. Example with 3: on the next dispatch executeEvent drops
			// continueExecScript to 2, and a 对话 there advances. The following line drops it to 1
			// and also advances. The third line drops it to 0 and waits.
			nextScript(0);
			continueExecScript = Tools.str2short(script[startIndex + 1]);
			coopScriptCount = continueExecScript;
		} else if (script[startIndex].equals("改变金钱")) {
			int change = Tools.str2int(script[startIndex + 1]);
			// The sum is clamped so money never stays below zero after this command.
			GameData.money += change;
			if (GameData.money < 0) {
				GameData.money = 0;
			}
			nextScript(0);
		} else if (script[startIndex].equals("播放背景音乐")) {
			Main.self.stopMusic();
			// The -1 loop count is passed for both music commands; 切换音乐 takes its path straight
			// from the token.
			Main.self.playMusic(GameData.gameMusic, -1,
					Config.musicVolumn);
			nextScript(0);
		} else if (script[startIndex].equals("切换音乐")) {
			String musicPath = script[startIndex + 1];
			Main.self.stopMusic();
			Main.self
					.playMusic(musicPath, -1, Config.musicVolumn);
			nextScript(0);
		} else if (script[startIndex].equals("人变飞")) {
			short x, y;
			byte dir;
			// Without three position tokens, the lead role's current position and facing are used.
			// Nothing changes unless the lead role canFly, but the line advances either way.
			if (startIndex + 3 < script.length) {
				x = Tools.str2short(script[startIndex + 1]);
				y = Tools.str2short(script[startIndex + 2]);
				dir = Tools.str2byte(script[startIndex + 3]);
			} else {
				x = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
				y = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
				dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
			}
			if (GameData.teamRoles[GameData.firstRoleIndex].canFly) {
				GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
				GameData.teamRoles[GameData.firstRoleIndex].startFly(x, y,
						dir);
			}
			nextScript(0);
		} else if (script[startIndex].equals("飞变人")) {
			short x, y;
			byte dir;
			if (startIndex + 3 < script.length) {
				x = Tools.str2short(script[startIndex + 1]);
				y = Tools.str2short(script[startIndex + 2]);
				dir = Tools.str2byte(script[startIndex + 3]);
			} else {
				x = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
				y = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
				dir = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
			}
			if (GameData.teamRoles[GameData.firstRoleIndex].canFly) {
				GameData.teamRoles[GameData.firstRoleIndex].endFly(x, y, dir);
			}
			nextScript(0);
		} else if (script[startIndex].equals("切换焦点")) {
			byte type = Tools.str2byte(script[startIndex + 1]);
			// Type 0 pans to a fixed point and type 1 follows a sprite; both wait until the line
			// is advanced again. A missing sprite for type 1 advances at once.
			if (type == 0) {
				SceneCanvas.self.game.customFocusX = Tools.str2short(script[startIndex + 2]);
				SceneCanvas.self.game.customFocusY = Tools.str2short(script[startIndex + 3]);
				SceneCanvas.self.game.customFocusType = 0;
				SceneCanvas.self.game.customFocusComplete = false;
				SceneCanvas.self.game.customFocus = true;
			} else if (type == 1) {
				short roleId = Tools.str2short(script[startIndex + 2]);
				SceneCanvas.self.game.focusSprite = SceneCanvas.self.game
						.getSprite(roleId);
				if (SceneCanvas.self.game.focusSprite != null) {
					SceneCanvas.self.game.customFocusType = 1;
					SceneCanvas.self.game.customFocusComplete = false;
					SceneCanvas.self.game.customFocus = true;
				} else {
					nextScript(0);
				}
			}
		} else if (script[startIndex].equals("恢复焦点")) {
			// Turns off the custom focus; this line does not advance step.
			SceneCanvas.self.game.customFocusComplete = false;
			SceneCanvas.self.game.customFocus = false;
		} else if (script[startIndex].equals("显示表情")) {
			if (GameData.emotions != null) {
				short roleId = (short) Tools
						.str2int(script[startIndex + 1]);
				byte emiNo = (byte) Tools.str2int(script[startIndex + 2]);
				MyLayer role = SceneCanvas.self.game.getSprite(roleId);
				if (role != null && SceneCanvas.self.game.emotionLayer != null) {
					// The emotion token is 1-based into GameData.emotions, whose entries hold an
					// animation path and an act number.
					String path = GameData.emotions[emiNo - 1][0];
					short act = (short) Tools.str2int(GameData.emotions[emiNo - 1][1]);
					Animate ani = new Animate();
					ani.readFile(path, 1);
					ani.setAct(act);
					Emotion emi = new Emotion(role, ani);
					// Any emotion already attached to this role is marked deleted before the new
					// one is appended, so each role shows one at a time.
					for (int i = 0; SceneCanvas.self.game.emotionLayer.layers != null
							&& i < SceneCanvas.self.game.emotionLayer.layers.length; i++) {
						if (((Emotion) SceneCanvas.self.game.emotionLayer.layers[i]).owner == role) {
							((Emotion) SceneCanvas.self.game.emotionLayer.layers[i]).deleted = true;
						}
					}
					SceneCanvas.self.game.emotionLayer.append(emi);
				}
			}
			nextScript(0);
		} else if (script[startIndex].equals("开启强怪")) {
			// Two tokens give an inclusive id range and one token gives a single id. Example:
			// "开启强怪 3 5" adds 3, 4 and 5 to enemyUpId, skipping any already present.
			if (startIndex + 2 < script.length) {
				short startId = Tools.str2short(script[startIndex + 1]);
				short endId = Tools.str2short(script[startIndex + 2]);
				for (int i = startId; i <= endId; i++) {
					if (!Tools.intArrContain(GameData.enemyUpId, i)) {
						GameData.enemyUpId = Tools.addToShortArr(
								GameData.enemyUpId, i);
					}
				}
			} else {
				if (!Tools.intArrContain(GameData.enemyUpId, Tools.str2int(script[startIndex + 1]))) {
					GameData.enemyUpId = Tools.addToShortArr(
							GameData.enemyUpId, Tools.str2int(script[startIndex + 1]));
				}
			}
			nextScript(0);
		} else if (script[startIndex].equals("关闭强怪")) {
			// Mirror of 开启强怪: removes each id in the inclusive range, or the single id, if
			// present.
			if (startIndex + 2 < script.length) {
				short startId = Tools.str2short(script[startIndex + 1]);
				short endId = Tools.str2short(script[startIndex + 2]);
				for (int i = startId; i <= endId; i++) {
					if (Tools.intArrContain(GameData.enemyUpId, i)) {
						GameData.enemyUpId = Tools.removeNumberFromShortArr(
								GameData.enemyUpId, i);
					}
				}
			} else {
				if (Tools.intArrContain(GameData.enemyUpId, Tools.str2int(script[startIndex + 1]))) {
					GameData.enemyUpId = Tools.removeNumberFromShortArr(
							GameData.enemyUpId, Tools.str2int(script[startIndex + 1]));
				}
			}
			nextScript(0);
		} else if (script[startIndex].equals("暂停")) {
			// The value is a wait in milliseconds, cast to short, so only values up to 32767 keep
			// their size. Zero or less advances at once instead of pausing.
			pauseTime = (short) Tools.str2int(script[startIndex + 1]);
			if (pauseTime > 0) {
				pauseStartTime = System.currentTimeMillis();
				doPause = true;
			} else {
				nextScript(0);
			}

		} else if (script[startIndex].equals("储存进度")) {
			// Always saves to slot 0 and shows a confirmation box before advancing.
			GameData.save(0);
			String note = "存储完成，已保存到第" + (0 + 1) + "个记录，谢谢支持！";
			SceneCanvas.self.showMeg(note, (byte) 0, 10,
					SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2,
					SceneCanvas.self.width - 20,
					Tools.FONT_ROW_SPACE * 4 + 10, 0);
			nextScript(0);
		} else if (script[startIndex].equals("显示章节")) {
			int num = Tools.str2int(script[startIndex + 1]);
			// Starts the chapter display and waits on this line.
			SceneCanvas.self.game.loadStartChapter((byte) num);
		}
		else if(script[startIndex].equals("包裹大小")) {
			String compare = script[startIndex + 1];
			int count = Tools.str2int(script[startIndex + 2]);
			if (compare.equals("大于")) {
				// Free bag space is equipBoxSum minus the current equipment count, compared with
				// the same 大于 and 小于 rule as 道具数量.
				if (GameData.equipBoxSum - GameData.getEquipSum() > count) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 3 < script.length) {
						doCommonEvent(script, startIndex + 3);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else if (compare.equals("小于")) {
				if (GameData.equipBoxSum - GameData.getEquipSum() < count) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					if (startIndex + 3 < script.length) {
						doCommonEvent(script, startIndex + 3);
					} else {
						nextScript(0);
					}
				} else {
					conditionTag = 2;
					nextScript(0);
				}
			} else {
				nextScript(0);
			}
		}
		/* 未发送 */
		else if (script[startIndex].equals("未发送")) {
			int eventId = Tools.str2int(script[startIndex + 1]);
			// The condition holds when the id is absent from SmsPan.payedEvent; 已发送 below is the
			// negation.
			if (!Tools.intArrContain(SmsPan.payedEvent, eventId)) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}

		/* 已发送 */
		else if (script[startIndex].equals("已发送")) {
			int eventId = Tools.str2int(script[startIndex + 1]);
			if (Tools.intArrContain(SmsPan.payedEvent, eventId)) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 2 < script.length) {
					doCommonEvent(script, startIndex + 2);
				} else {
					nextScript(0);
				}
			} else {
				conditionTag = 2;
				nextScript(0);
			}
			return;
		}
		/* 发送 */
		else if (script[startIndex].equals("发送")) {
			// Every remaining token is an event id handed to the prompt's smsPan. The line waits
			// while the prompt is shown.
			short[] eventIds = new short[script.length - (startIndex + 1)];
			for (int j = 0; j < eventIds.length; j++) {
				eventIds[j] = Tools.str2short(script[j + startIndex + 1]);
			}
			SceneCanvas.self.game.externalSms(
					SmsPan.smsAllType[22][0],
					"是否购买？");
			SceneCanvas.self.game.smsPan.eventId = eventIds;
			return;
		}
		else if(script[startIndex].equals("执行自动事件")){
			// Selects the special auto event by its 1-based number and loads the table on first
			// use. When the event's scene differs from the current one, this script stops and the
			// scene changes.
			GameData.autoEventNo = Tools.str2byte(script[startIndex+1]);
			if(specialAutoEvents == null){
				readSpecialAutoEvents();
			}
			byte sceneNum = specialAutoEvents[GameData.autoEventNo-1].focus[0];//一定要有焦点
			if(sceneNum != GameData.sceneNum){
				stopEvent();
				changeScene(sceneNum, (byte) 0);
			} else{
				nextScript(0);
			}
			
		}
		else if(script[startIndex].equals("获取神器")){
			// Each remaining token is an artifact number. Every artifact whose number is listed is
			// marked as owned.
			byte[] artifactsId = new byte[script.length - (startIndex + 1)];
			for (int j = 0; j < artifactsId.length; j++) {
				artifactsId[j] = Tools.str2byte(script[j + startIndex + 1]);
			}
			if (GameData.artifacts != null) {
				byte count = (byte) GameData.artifacts.length;
				for (int i = 0; i < count; i++) {
					if (GameData.artifacts[i] != null
							&& Tools.intArrContain(artifactsId,
									GameData.artifacts[i].number)) {
						GameData.artifacts[i].isHave = true;
					}
				}
			}
			nextScript(0);
		}
		else if(script[startIndex].equals("扣除神器")){
			// Listed artifacts are marked as not owned, and their roleId is reset to 0.
			byte[] artifactsId = new byte[script.length - (startIndex + 1)];
			for (int j = 0; j < artifactsId.length; j++) {
				artifactsId[j] = Tools.str2byte(script[j + startIndex + 1]);
			}
			if (GameData.artifacts != null) {
				byte count = (byte) GameData.artifacts.length;
				for (int i = 0; i < count; i++) {
					if (GameData.artifacts[i] != null
							&& Tools.intArrContain(artifactsId,
									GameData.artifacts[i].number)) {
						GameData.artifacts[i].isHave = false;
						GameData.artifacts[i].roleId = 0;
					}
				}
			}
			nextScript(0);
		}
		else if(script[startIndex].equals("有附神器")){
			short roleId = (short)Tools.str2int(script[startIndex+1]);
			byte artifactsId = (byte)Tools.str2int(script[startIndex+2]);
			// Holds when isFuArtifacts is true for the role id and artifact id; 无附神器 is the
			// negation.
			if(GameData.isFuArtifacts(roleId,artifactsId)){
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 3 < script.length) {
					doCommonEvent(script, startIndex + 3);
				} else {
					nextScript(0);
				}
			}else {
				conditionTag = 2;
				nextScript(0);
			}
		}
		else if(script[startIndex].equals("无附神器")){
			short roleId = (short)Tools.str2int(script[startIndex+1]);
			byte artifactsId = (byte)Tools.str2int(script[startIndex+2]);
			
			if(!GameData.isFuArtifacts(roleId,artifactsId)){
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				if (startIndex + 3 < script.length) {
					doCommonEvent(script, startIndex + 3);
				} else {
					nextScript(0);
				}
			}else {
				conditionTag = 2;
				nextScript(0);
			}
			
		}
		else if(script[startIndex].equals("改名")){
			short roleId = Tools.str2short(script[startIndex+1]);
			String name = script[startIndex+2];
			boolean isHave = false;
			short equalsIndex = -1;
			// Looks for an existing [roleId, name] pair in GameData.changeName. If there is none,
			// a pair is appended; otherwise the stored name is replaced.
			if(GameData.changeName != null){
				for (int i = 0; i < GameData.changeName.length; i++) {
					if(GameData.changeName[i] != null){
						if(Tools.str2short(GameData.changeName[i][0]) == roleId){
							isHave = true;
							equalsIndex = (short) i;
							break;
                        }
					}
				}
			}
			if(!isHave){
				GameData.changeName = MyTools.addToStringArr2(GameData.changeName, new String[]{script[startIndex+1],script[startIndex+2]});
			} else{
				if(GameData.changeName != null && GameData.changeName[equalsIndex] != null){
					GameData.changeName[equalsIndex][1] = name;
                }
			}
			
			// The new name is also written to roleNames, and for role id 1 to the lead role, so
			// the change shows at once.
			short roleNumberIndex = GameData.getRoleNumberIndex(roleId);
			if(roleNumberIndex >= 0){
				GameData.roleNames[roleNumberIndex] = name;
			}
			if(roleId == 1){
				GameData.teamRoles[GameData.firstRoleIndex].name = name;
			}
			nextScript(0);
		}
		else if(script[startIndex].equals("换地图")){
			String mapPath = script[startIndex + 1];
			// The token is a file name under /map/. Move points are cleared after loading the new
			// map.
			SceneCanvas.self.game.map.readFile(
					"/map/" + mapPath,
					"/map/pictures");
			SceneCanvas.self.game.noDrawPoint = true;
			Game.clearMovePoint();
			nextScript(0);
		}
		else if(script[startIndex].equals("播放动画")){
			String avPath = script[startIndex+1];
			int avX = Tools.str2int(script[startIndex+2]);
			int avY = Tools.str2int(script[startIndex+3]);
			// The play count defaults to 1 when no fourth token is given; the line then waits
			// while the animation plays.
			SceneCanvas.self.game.mapAniPlayCount = 1;
			if(startIndex + 4 < script.length){
				SceneCanvas.self.game.mapAniPlayCount = Tools.str2byte(script[startIndex + 4]);
			}
			SceneCanvas.self.game.mapAni = new Animate();
			SceneCanvas.self.game.mapAni.readFile(avPath, 1);
			SceneCanvas.self.game.mapAni.setPosition(avX, avY);
		}
		else if(script[startIndex].equals("黑屏")){
			// Shows the text on a blank screen from now. The duration token is optional, and the
			// line waits.
			SceneCanvas.self.game.blankScreenStr = script[startIndex+1];
			SceneCanvas.self.game.blankScreenStartTime = System.currentTimeMillis();
			if(startIndex + 2 < script.length){
				SceneCanvas.self.game.blankScreenTime = Tools.str2Long(script[startIndex + 2]);
			}
			SceneCanvas.self.game.blankScreen = true;
		}
		else {
			// Unknown command words are stepped over so the script cannot stall on them.
			nextScript(0);
		}
	}

	/**
	 * Advances the script and commits the pending condition. Type 0 always advances and uses up
	 * one coopScriptCount. Type 1 advances only while continueExecScript is above zero. Type 2 or
	 * more uses up one coopScriptCount and advances when it reaches zero. Example: with
	 * coopScriptCount 2, nextScript(2) drops it to 1 and waits; the next call drops it to 0 and
	 * advances.
	 */
	public void nextScript(int type) {
		if (type == 0) {
			step++;
			if (coopScriptCount > 0) {
				coopScriptCount--;
			}
		} else if (type == 1) {
			if (continueExecScript > 0) {
				step++;
			}
		} else if (type >= 2) {
			if (coopScriptCount > 0) {
				coopScriptCount--;
			}
			if (coopScriptCount == 0) {
				step++;
			}
		}
		// A tag of 0 leaves lastCondition as it was, so lines that are not conditions do not
		// change the gate for a following "{".
		if (conditionTag == 1) {
			lastCondition = true;
		} else if (conditionTag == 2) {
			lastCondition = false;
		}
		conditionTag = 0;
	}

	public void paintRoadSign(Graphics g) {
	}

	/**
	 * Marks every type 1 event with a small square at the centre of its area and its name above.
	 * The colour alternates between red and blue, each held for 11 calls: ten increments, then a
	 * call that resets and toggles.
	 */
	public void paintComeAndGoNote(Graphics g) {

		if (colorIndex == 0) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0x0000ff);
		}
		if (colorTimeCount < 10) {
			colorTimeCount++;
		} else {
			colorTimeCount = 0;
			colorIndex++;
			if (colorIndex >= 2) {
				colorIndex = 0;
			}
		}
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i] != null && events[i].type == 1) {
				int x = events[i].area[0] + events[i].area[2] / 2;
				int y = events[i].area[1] + events[i].area[3] / 2;
				g.fillRect(x - 2, y - 2, 4, 4);
				g.drawString(events[i].name, x, y,
						Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Debug outline of every event area, drawn white while unfinished and red once recorded as
	 * finished, with the name at the top-left corner.
	 */
	public void paintEventBlock(Graphics g) {
		for (int i = 0; events != null && i < events.length; i++) {
			if (!Tools.intArrContain(GameData.finishedEvent, events[i].id)) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0xee0000);
			}
			g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2],
					events[i].area[3]);
			g.drawString(String.valueOf(events[i].name), events[i].area[0],
					events[i].area[1], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Sets specialAreaByte to the type of the first enabled typed area the role box overlaps. It
	 * is reset to 0 first, so every early return also leaves 0.
	 */
	public void checkSpecialArea(short[] roleBlock) {
		specialAreaByte = 0;
		if (inEventAutoPlay) {
			return;
		}
		if (roleBlock == null || GameData.teamRoles[GameData.firstRoleIndex] == null) {
			return;
		}
		if (GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent) {
			return;// 可以穿越事件的状态
		}
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i] != null) {
				if (events[i].enable && events[i].type > 0) {
					// 为有效特殊区域。
					if (Tools.checkBoxInter(events[i].area[0],
							events[i].area[1], events[i].area[2],
							events[i].area[3], roleBlock[0], roleBlock[1],
							roleBlock[2], roleBlock[3])) {
						specialAreaByte = events[i].type;
						return;
					}
				}
			}
		}
		return;

	}

	/**
	 * Loads specialAutoEvents from /bin/autoEvent.bin with the same "eventN:" delimiters as
	 * readFile, but keeps every entry with no phase or area filter. Each event is auto and
	 * non-loop. Its script lines are split with "=" and its focus bytes give the scene, which
	 * 执行自动事件 reads.
	 */
	public static void readSpecialAutoEvents() {
		specialAutoEvents = null;
		String eventFile = Tools.readUTFFile("/bin/autoEvent.bin");
		if (eventFile != null) {
			Vector vc = new Vector();
			short eventAmount = Tools.getShortProperty(eventFile, "eventAmount");
			for (int i = 0; i < eventAmount; i++) {
				String eventContent = Tools.getSubString(eventFile, "event"
						+ (i + 1) + ":", "event" + (i + 1) + "End");
				short id = Tools.getShortProperty(eventContent, "id");
				String name = Tools.getStrProperty(eventContent, "name");
				boolean enable = Tools.getBooleanProperty(eventContent,
						"enable");
				String[][] script = Tools.getStrLineArrEx2(eventContent,
						"script:", "scriptEnd", "=");
				byte[] focus = Tools.getByteArrProperty(eventContent, "focus");
				Event spEvent = new Event();
				spEvent.id = id;
				spEvent.name = name;
				spEvent.area = null;
				spEvent.auto = true;
				spEvent.loop = false;
				spEvent.enable = enable;
				spEvent.script = script;
				spEvent.focus = focus;
				vc.addElement(spEvent);
			}
			// The table stays null when the file is missing or empty, and checkSpecialAutoEvent
			// then does nothing.
			if (vc.size() > 0) {
				specialAutoEvents = new Event[vc.size()];
				vc.copyInto(specialAutoEvents);
			}
		}
	}

	/**
	 * Starts special auto event number autoEventNo, which is 1-based, if it exists, is enabled and
	 * is not yet finished. Since these events are non-loop, a positive id is recorded at the end
	 * and the event does not start again.
	 */
	public void checkSpecialAutoEvent(byte autoEventNo) {
		if(inEventAutoPlay){
			return;
		} else {
			if(specialAutoEvents == null){
				return;
			}
			if(autoEventNo -1 >= specialAutoEvents.length ){
				return;
			}
		}
		if(specialAutoEvents[autoEventNo - 1] == null){
			return;
		}
		if(specialAutoEvents[autoEventNo - 1].enable &&
		!Tools.intArrContain(GameData.finishedEvent,specialAutoEvents[autoEventNo-1].id
		)){
			startEvent(specialAutoEvents[autoEventNo - 1]);
		}
	}

	/**
	 * Stores the target scene and entry position, clears the lead role's crossing, flying and
	 * Taroma states, then either starts the fade or restarts the game directly. Any pending battle
	 * flags are cleared. It does not stop a running script; 执行自动事件 calls stopEvent itself first.
	 */
	public void changeScene(byte sceneNum, byte pos) {
		Game.nextRolePos = pos;
		GameData.sceneNum = sceneNum;
		GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
		GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
		GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
		Game.inTaroma = false;
		if (SceneCanvas.self.game.fadeeffect != null) {
			SceneCanvas.self.game.setFadeEffect((byte) 1);
		} else {
			SceneCanvas.self.game.start();
		}
		SceneCanvas.self.game.doExecBattle = false;
		SceneCanvas.self.game.inBattleLoading = false;
	}
}
