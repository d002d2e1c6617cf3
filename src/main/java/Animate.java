/*
 * Wraps a shared Av animation as a positioned layer that tracks a current action (actID) and
 * frame, and can be drawn mirrored. The readFile overloads get the Av from Pool, or build one
 * directly when recolor paths are given. The navigation methods keep actID and frame inside the
 * lengths Av reports. Painting and box queries pass that state, the inherited position and hMirror
 * to Av. Loading also receives hMirror, so set it before calling readFile.
 */
import javax.microedition.lcdui.Graphics;

public class Animate extends MyLayer {
	Av av;

	private short actID;

	private short frame;

	boolean hMirror;

	public void setAv(Av sp) {
		av = sp;
	}

	public boolean readFile(String rs) {
		av = Pool.getAvFromPool(rs, hMirror);
		return av != null;
	}

	public boolean readFile(String path, String spr) {
		av = Pool.getAvFromPool(path, spr, hMirror);
		return av != null;
	}

	public boolean readFile(String path, int format) {
		av = Pool.getAvFromPool(path, hMirror, format);
		return av != null;
	}

	public boolean readFile(String path, String acPath, String[] path1,
			String[] path2, int format) {
		return readFile(path, acPath, path1, path2, null, null, format);
	}

	public boolean readFile(String path, String acPath, String[] path1,
			String[] path2, int[] color1, int[] color2, int format) {
		boolean ret;
		// Only when both path2 and color2 are null does it fall back to the pooled overload, with
		// acPath as the second path; otherwise a new Av outside Pool is read and its images
		// loaded.
		if ((path2 == null) && (color2 == null)) {
			ret = readFile(path, acPath, format);
		} else {
			av = new Av();
			if (av.readFile(path)) {
				av.loadImages(acPath, path1, path2, color1, color2, hMirror,
						format);
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public boolean readFile(String path, String xWDTPath, int format) {
		av = Pool.getAvFromPool(path, xWDTPath, hMirror, format);
		return av != null;
	}

	public int getFrameLength(int id) {
		return actID >= 0 && av != null ? av.getFrameLength(id) : 0;
	}

	public int getFrameLength() {
		return actID >= 0 && av != null ? av.getFrameLength(actID) : 0;
	}

	public int getActLength() {
		return av != null ? av.getActLength() : 0;
	}

	public int getActID() {
		return actID;
	}

	public int getFrame() {
		return frame;
	}

	private short[] getRectBox(int type) {
		return av != null ? av.getRectBox(actID, frame, xPosition, yPosition,
				type, hMirror) : null;
	}

	public short[] getRectBoxByFrame(int frame, int type) {
		return av != null ? av.getRectBox(frame, xPosition, yPosition, type,
				hMirror) : null;
	}

	public short[] getLocalRectBox(int type) {
		return av != null ? av.getRectBox(actID, frame, 0, 0, type, hMirror)
				: null;
	}

	public void setAct(int id) {
		if (id >= 0) {
			// An out-of-range id leaves actID unchanged, but frame is still clamped to the current
			// action's last frame: frame 7 in a 5-frame action becomes 4. Actions with zero frames
			// skip the clamp.
			if (id <= getActLength() - 1) {
				actID = (short) id;
			}
			if (frame > getFrameLength(actID) - 1
					&& getFrameLength(actID) - 1 >= 0) {
				frame = (short) (getFrameLength(actID) - 1);
			}
		}
	}

	public void prevAct(boolean loop) {
		// At the first action without loop nothing changes; each switch resets frame to 0.
		if (actID > 0) {
			actID--;
			frame = 0;
		} else if (loop) {
			actID = (short) (getActLength() - 1);
			frame = 0;
		}
	}

	public void nextAct(boolean loop) {
		if (actID < getActLength() - 1) {
			actID++;
			frame = 0;
		} else if (loop) {
			actID = 0;
			frame = 0;
		}
	}

	public void prevFrame(boolean loop) {
		// Wrapping backward sets frame to length minus one, which is -1 when the action has no
		// frames or no Av is loaded.
		if (frame > 0)
			frame--;
		else if (loop)
			frame = (short) (getFrameLength(actID) - 1);
	}

	public void nextFrame(boolean loop) {
		if (frame < getFrameLength(actID) - 1)
			frame++;
		else if (loop)
			frame = 0;
	}

	public void setFrame(int id) {
		// Only the upper bound is checked, so a negative id is stored.
		if (id <= getFrameLength(actID) - 1) {
			frame = (short) id;
		}
	}

	public void paint(Graphics g) {
		if (visible && av != null)
			av.paint(g, actID, frame, xPosition, yPosition, hMirror);
	}

	public void paint(Graphics g, boolean hMirror) {
		if (visible && av != null)
			av.paint(g, actID, frame, xPosition, yPosition, hMirror);
	}

	public void paint(Graphics g, int x, int y) {
		if (visible && av != null)
			av.paint(g, actID, frame, (short) x, (short) y, hMirror);
	}

	public void playTo(int aimID, byte speed) {
		// Each call moves one step of speed frames, stopping once frame equals aimID. With 10
		// frames, frame 8 and speed 3, frame becomes min(11, 9) = 9 and the next call wraps to 0.
		// A speed of 0 does nothing.
		if (frame != aimID) {
			if (speed > 0) {
				if (frame < getFrameLength(getActID()) - 1) {
					frame = (short) Math.min(frame + speed,
							getFrameLength(getActID()) - 1);
				} else {
					frame = 0;
				}
			} else if (speed < 0) {
				if (frame > 0) {
					frame = (short) Math.max(frame + speed, 0);
				} else {
					frame = (short) (getFrameLength(getActID()) - 1);
				}
			}
		}
	}

	public short[] getSize() {
		short[] rect;
		// Mirroring reflects the box across x = 0, using entries 0 and 2 as left edge and width:
		// left -10 with width 30 becomes -20.
		if (!hMirror) {
			rect = av.getSize();
		} else {
			short[] temp = av.getSize();
			rect = new short[] { (short) (-(temp[0] + temp[2])), temp[1],
					temp[2], temp[3] };
		}
		return rect;
	}
	
	public void paintBlock(Graphics g) {
		// Draws in red each group of four values from frame 0, box type 0, as a rectangle.
		g.setColor(16711680);
		short[] box = this.getBlockByFrame(0, 0);

		for (int i = 0; box != null && i < box.length; i += 4) {
			g.drawRect(box[i], box[i + 1], box[i + 2], box[i + 3]);
		}
	}
	public short[] getBlock(int id)
	{
		return getRectBox(id);
	}
    public short[] getBlockByFrame(int frame,int id)
    {
    	return getRectBoxByFrame(frame, id);
    }
}
