/*
 * Loads a binary animation description and draws it. readFile fetches the bytes, from a pool when
 * Config.cacheAv is set, and getData parses picture names, sub-image rectangles, frames of
 * positioned tiles, per-frame collision boxes and actions (films) that list frame indices. A
 * loadImages variant then loads the picture sheets, optionally renaming, recolouring or
 * brightening them; when Config.cutSpLibImg is set it pre-cuts each sub-image into resImage and
 * drops the sheets. paint and getRectBox map an action and frame through films to a frame index,
 * then read that frame's tile or box arrays, mirroring around the given x when asked.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Arrays prefixed res share one index, the sub-image id; frameTile and block arrays are indexed
 * first by frame index and then by tile or box; films holds frame indices per action.
 */
public class Av{
	
	//滤镜，水平镜像
	private static final byte TRANS_MIRROR = 2;
	//av文件版本
	private byte avVersion = 1;
	//av文件包含图片名称列表
	private String[] picFileName;
	//av文件包含图片
	private Image[] picImage;
	//av文件包含图片资源引用图片,数组的每一项代表一个子图
	private short[] resPicIndex;
	//资源的起点x排序数组
	private short[] resX;
	//资源的起点y排序数组
	private short[] resY;
	//资源的宽度排序数组
	private short[] resWidth;
	//资源的高度排序数组
	private short[] resHeight;
	//资源的滤镜排序数组
	private byte[] resTrans;
	//每个动作所包含的帧序号
	private short[][] films;
	//每一帧资源的x
	private short[][] frameTileX;
	//每一帧资源的y
	private short[][] frameTileY;
	//每一帧资源使用的resID
	private short[][] frameTileResIndex;
	//碰撞盒x
	short[][] blockX;
	//碰撞盒y
	short[][] blockY;
	//碰撞盒宽度
	short[][] blockWidth;
	//碰撞盒高度
	short[][] blockHeight;
	//碰撞盒类型
	byte[][] blockType;
	/**
	 * Set by readFile only when bytes were obtained, so it keeps the last path that actually
	 * produced data.
	 */
	public String filepath;
	//资源图片
	private Image[] resImage;
	//是否切割图
	boolean cutImgState;
	//是否使用水平镜像
	boolean useHMirror;
	
	//图片路径保存
	private String imgPath;
	
	private boolean showDataRange;
	
	//动画整体范围：x, y, 宽度, 高度
	private short[] size;
	
	/**
	 * Computes once, then caches, the union of every tile rectangle across all frames as {x, y,
	 * width, height}; later calls return the same array.
	 */
	public short[] getSize(){
		if(size==null){
			// Bounds start at 0, so the box always contains the animation origin: tiles covering
			// only x=10..40 give x 0 and width 40, not 10 and 30.
			short minX = 0;
			short minY = 0;
			short maxX = 0;
			short maxY = 0;
			//遍历每一帧
			for(int i=0;frameTileX!=null && i<frameTileX.length;i++){
				//遍历该帧的每个分片
				for(int j=0;frameTileX[i]!=null && j<frameTileX[i].length;j++){
					//第 i 帧第 j 个分片的 x 坐标是否小于当前最小x
					if(minX>frameTileX[i][j]){
						minX = frameTileX[i][j];
					}
					// The right edge adds the tile's sub-image width, found through
					// frameTileResIndex; tiles at x=-10 width 30 and x=5 width 40 give minX -10,
					// maxX 45, width 55.
					if(maxX<frameTileX[i][j]+resWidth[frameTileResIndex[i][j]]){
						maxX = (short) (frameTileX[i][j]+resWidth[frameTileResIndex[i][j]]);
					}
				}
				// Vertical bounds are a separate pass over the same tiles, pairing each y with its
				// sub-image height.
				for(int j=0;frameTileY[i]!=null && j<frameTileY[i].length;j++){
					if(minY>frameTileY[i][j]){
						minY = frameTileY[i][j];
					}
					if(maxY<frameTileY[i][j]+resHeight[frameTileResIndex[i][j]]){
						maxY = (short) (frameTileY[i][j]+resHeight[frameTileResIndex[i][j]]);
					}
				}
			}
			//保存动画整体的 x y 宽度 高度
			size = new short[]{minX,minY,(short)( maxX-minX ),(short)(maxY-minY)};
		}
		return size;
	}
	/**
	 * Fetches the bytes, records the path, derives the picture directory and parses; returns false
	 * when no bytes were found or parsing fails, and leaves imgPath unchanged when no bytes were
	 * found.
	 */
	public boolean readFile(String file,String imgPath){
		boolean res = false;
		byte[] data = null;
		if(Config.cacheAv){
			//如果缓存 且缓存组
			data = Pool.getFileBytesFromPool(file,Config.cacheAvGroup);
		}else{
			//方法是从文件中获取字节
			data = Tools.getBytesFromFileEx(file);
		}
		 
		if(data!=null){
			this.filepath = file;
			if(imgPath==null){
				// Without an explicit image path, pictures are looked up beside the file:
				// "/a/b/c.av" gives index 4 and "/a/b/"; a bare "c.av" gives index -1 and an empty
				// string.
				int index = file.lastIndexOf('/');
				//获得最后一个/前的字节
				this.imgPath = file.substring(0, index+1);
			}else{
				this.imgPath = imgPath;
			}
			//最后一个/之前如果不能匹配"/" ,则在前面拼上
			if(!this.imgPath.startsWith("/")){
				this.imgPath="/"+this.imgPath;
			}
			if(!this.imgPath.endsWith("/")){
				this.imgPath+="/";
			}
			res = getData(data);
		}
		return res;
	}	
	public boolean readFile(String file){
		return readFile(file,null);
	}	
	public void loadImages(){
		loadImages(false,0);
	}
	public void loadImages(int resImgLibGroup){
		loadImages(false,resImgLibGroup);
	}

	//加载图片文件
	public void loadImages(boolean hMirror,int resImgLibGroup) {
		// Requires getData to have run; cut state is reset first so an empty load never leaves an
		// earlier set of cut images in place.
		this.resImage = null;
		this.cutImgState = false;

		if(picFileName!=null){
			picImage = new Image[picFileName.length];
			for(int i=0;i<picFileName.length;i++){
				// A missing picture leaves a null slot, which the cutting loop and paint skip.
				picImage[i] = Pool.getImageFromPool(imgPath+picFileName[i],resImgLibGroup);
				if(picImage[i]==null){
					System.out.println("Av loadImages 11未找到图片："+imgPath+picFileName[i]);
				}
			}
			this.useHMirror = hMirror;
			// In cut mode each sub-image whose sheet loaded becomes its own Image carrying its
			// transform, with the mirror bit toggled when hMirror is set, so paint can use
			// drawImage instead of drawRegion.
			if(Config.cutSpLibImg){
				cutImgState = true;
				resImage = new Image[resX.length];
				for(int i=0;i<resX.length;i++){
					if(picImage[this.resPicIndex[i]]==null){
						continue;
					}
					//生成用于绘制的image
					if(hMirror){
						if(picImage[this.resPicIndex[i]]!=null){
							resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
								this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]^(TRANS_MIRROR));
						}
					}else{
						if(picImage[this.resPicIndex[i]]!=null){
							resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
								this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]);
						}
					}
				}
				
				// The sheets are dropped after cutting; paint in cut mode reads only resImage, and
				// replaceImages loads replacement sheets by path.
				this.picImage = null;
			}
		}
	}
	/**
	 * Renames pictures before loading: picFilename and picNewFilename are parallel old-name and
	 * new-name lists; when picFilename is null, picNewFilename is read by position, and a null or
	 * missing entry keeps the original name.
	 */
	public void loadImages(String[] picFilename,String[] picNewFilename,boolean hMirror,int resImgLibGroup) {
		this.resImage = null;
		this.cutImgState = false;

		if(picFileName!=null){
			this.useHMirror = hMirror;
			//工程当中一组Av文件所包含图片的个数
			picImage = new Image[picFileName.length];
			for(int i=0;i<picFileName.length;i++){
				
				//元件文件的名称
				String thepicfilename = picFileName[i];
				// Example: picFilename {"a.png"} with picNewFilename {"b.png"} loads b.png for the
				// slot named a.png and keeps every other name.
				if(picFilename!=null){
					//需要换皮
					for(int index = 0;picFilename!=null&&index<picFilename.length;index++){
						
						//原图片名
						String sourcePic = picFilename[index];
						if(sourcePic.equals(picFileName[i])){
							//截取美术工程内名称图片
							thepicfilename = picNewFilename[index];
							break;
						}
					}
				}else{
					// Example: with picFilename null and picNewFilename {null, "x.png"}, slot 0
					// keeps its name and slot 1 loads x.png.
					if(picNewFilename!=null
							&& i < picNewFilename.length
							&& picNewFilename[i]!=null){
						thepicfilename = picNewFilename[i];
					}
				}
				picImage[i] = Pool.getImageFromPool(imgPath+thepicfilename,resImgLibGroup);
				if(picImage[i]==null){
					System.out.println("Av loadImages 22未找到图片："+imgPath+thepicfilename);
				}
			}
			if(Config.cutSpLibImg){
				cutImgState = true;
				resImage = new Image[resX.length];
				for(int i=0;i<resX.length;i++){
					//生成用于绘制的image
					if(hMirror){
						if(picImage[this.resPicIndex[i]]!=null){
							resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
									this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]^(TRANS_MIRROR));
						}
					}else{
						if(picImage[this.resPicIndex[i]]!=null){
							resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
									this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]);
						}
					}
				}
				this.picImage = null;
			}
		}
	}
	/**
	 * Same renaming rules, but pictures are read from flocalpath instead of imgPath; when
	 * replace_colors is set, raw bytes are passed with the colour lists to
	 * ColorTools.changePalette and the Image is decoded from the result.
	 */
	public void loadImages(String flocalpath,String[] picFilename,String[] picNewFilename,int[] find_colors, int[] replace_colors,boolean hMirror,int resImgLibGroup){
		this.resImage = null;
		this.cutImgState = false;
		if(picFileName!=null){
			this.useHMirror = hMirror;
			picImage = new Image[picFileName.length];
			for(int i=0;i<picFileName.length;i++){
				String thepicfilename = picFileName[i];
				if(picFilename!=null){
					//存在未换皮的设置
					for(int index = 0;picFilename!=null&&index<picFilename.length;index++){
						
						String sourcePic = picFilename[index];
						if(sourcePic.equals(picFileName[i])){
							//截取美术工程内名称图片
							thepicfilename = picNewFilename[index];
							break;
						}
					}
				}else{
					if(picNewFilename!=null
							&& i < picNewFilename.length
							&& picNewFilename[i]!=null){
						thepicfilename = picNewFilename[i];
					}
				}
				// Only replace_colors decides recolouring; find_colors is passed through as given.
				if(replace_colors!=null){
					//有需要换色的设置 ，先获取字节数组进行换色
					byte[] imgbytes = Pool.getFileBytesFromPool(flocalpath+thepicfilename,resImgLibGroup);
					byte[] toImgbytes = ColorTools.changePalette(imgbytes, find_colors, replace_colors);
					picImage[i] = Tools.getImageByBytes(toImgbytes);
				}else{
					picImage[i] = Pool.getImageFromPool(flocalpath+thepicfilename,resImgLibGroup);
				}
				if(picImage[i]==null){
					System.out.println("Av loadImages 33未找到图片："+flocalpath+thepicfilename);  
				}
			}
			
			if(Config.cutSpLibImg){
				cutImgState = true;
				resImage = new Image[resX.length];
				for(int i=0;i<resX.length;i++){
					//生成用于绘制的image
					if(hMirror){
						if(picImage[this.resPicIndex[i]]!=null){
							resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
								this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]^(TRANS_MIRROR));
						}
					}else{
						if(picImage[this.resPicIndex[i]]!=null){
							resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
								this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]);
						}
					}
				}
				this.picImage = null;
			}
		}
	}
	/**
	 * Reads each listed picture as raw bytes, passes them with light_value to
	 * ColorTools.changeBright and decodes the result; useHMirror is set even when no pictures are
	 * listed.
	 */
	public void loadImages(int light_value,boolean hflip,int resImgLibGroup){

		this.resImage = null;
		this.useHMirror = hflip;
		this.cutImgState = false;

		if(picFileName!=null){
			picImage = new Image[picFileName.length];
			for(int i=0;i<picFileName.length;i++){
				String thepicfilename = picFileName[i];//////////////////////////////////////取得文件名称
				byte[] imgBytes = Pool.getFileBytesFromPool(imgPath+thepicfilename,resImgLibGroup);
				imgBytes = ColorTools.changeBright(imgBytes, light_value);///////////////////换亮度
				// A null byte result leaves the slot null; it is reported and later skipped during
				// cutting.
				if(imgBytes!=null){
					picImage[i] = Image.createImage(imgBytes, 0, imgBytes.length);
				}
				if(picImage[i]==null){
					System.out.println("Av loadImages 44未找到图片："+imgPath+thepicfilename);
				}
			}
			if(Config.cutSpLibImg){
				cutImgState = true;
				resImage = new Image[resX.length];
				for(int i=0;i<resX.length;i++){
					//生成用于绘制的image
					if(picImage[this.resPicIndex[i]]==null){
						continue;
					}
					if(hflip){
						resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
								this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]^(TRANS_MIRROR));
					}else{
						resImage[i] = Image.createImage(picImage[this.resPicIndex[i]],
								this.resX[i], this.resY[i], this.resWidth[i], this.resHeight[i], this.resTrans[i]);
					}
				}
				this.picImage = null;
			}
		}  
	}	
	/**
	 * Returns the internal array itself, so a caller's changes to it affect later loads.
	 */
	public String[] getPicFileNameArr(){
		return picFileName;
	}
	//清除图
	public void clearImages() {
		// Afterwards paint draws nothing until a loader runs again; the parsed data is kept.
		this.picImage = null;
		this.resImage = null;
	}
	
	//解析av数据
	private boolean getData(byte[] data){
		// Reads in a fixed order: magic "av", version byte, pictures, sub-image rectangles,
		// frames, collision boxes, then actions; each section starts with a short count, and a
		// count of zero or less leaves that section's arrays null.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		byte[] buf = null;
		try {
			// The first two bytes are decoded with the platform charset and must read as "av".
			buf = new byte[2];
			//是否包含前两个字节 "av"
			dis.read(buf);
			if("av".equals(new String(buf))){
				//版本号
				byte version = dis.readByte();
				//版本不一致 则不支持读取
				if(version!=avVersion){
					// A version mismatch returns false before any field is assigned, so data from
					// an earlier parse stays.
					return false;
				}
				//图片名称的个数 short
				short picLength = dis.readShort();
				if(picLength<=0){
				}else{
					// Names use DataInput's modified UTF-8, each prefixed by its byte length.
					picFileName = new String[picLength];
					//依次吧名称保存
					for(int i=0;i<picLength;i++){
						picFileName[i] = dis.readUTF();
					}
				}
				short resLength = dis.readShort();
				if(resLength<=0){
				}else{
					resPicIndex = new short[resLength];
					resX = new short[resLength];
					resY = new short[resLength];
					resWidth = new short[resLength];
					resHeight = new short[resLength];
					resTrans = new byte[resLength];
					//每个字节标识对应数据是否以short保存(1为short,否则为byte)
					byte[] resRange = new byte[4];
					//读取四字节 依次判断延展性  resX... resHeight
					dis.read(resRange);
					
					// The picture index width has no flag: it is a short exactly when there are
					// more than 255 pictures, so 300 pictures need two bytes per index and 200
					// need one.
					for(int i=0;i<resLength;i++){
						if(picLength>255){
							//判断picLength所属图片个数为255 超过则类型升级
							resPicIndex[i] = dis.readShort();
						}else{
							//0xFF是00000000 00000000 00000000 11111111 二进制，它与一个数值进行逻辑与，只取该数值的后8位
							resPicIndex[i] = (short) (dis.readByte()&0xFF);
						}
						// Flag 1 means a signed short; otherwise an unsigned byte, so a stored
						// 0xF0 gives 240 and values stay within 0..255.
						if(resRange[0]==1){
							resX[i] = dis.readShort();
						}else{
							resX[i] = (short) (dis.readByte()&0xFF);
						}
						if(resRange[1]==1){
							resY[i] = dis.readShort();
						}else{
							resY[i] = (short) (dis.readByte()&0xFF);
						}
						if(resRange[2]==1){
							resWidth[i] = dis.readShort();
						}else{
							resWidth[i] = (short) (dis.readByte()&0xFF);
						}
						if(resRange[3]==1){
							resHeight[i] = dis.readShort();
						}else{
							resHeight[i] = (short) (dis.readByte()&0xFF);
						}
						// The transform is always one byte and is passed unchanged to the image
						// calls.
						resTrans[i] = dis.readByte();
					}
				}
				short frameLength = dis.readShort();
				byte[] range;
				if(frameLength<=0){
				}else{
					// Three width flags, for tile x, tile y and sub-image id.
					range = new byte[3];
					dis.read(range);

					frameTileX = new short[frameLength][];
					frameTileY = new short[frameLength][];
					frameTileResIndex = new short[frameLength][];
					
					for(int i=0;i<frameLength;i++){
						//该帧的分片个数
						short tileCount = dis.readShort();
						// A frame with no tiles keeps null arrays; paint and getSize check for
						// null before looping.
						if(tileCount<=0){
							//分片个数为0
						}else{
							frameTileX[i] = new short[tileCount];
							frameTileY[i] = new short[tileCount];
							frameTileResIndex[i] = new short[tileCount];
							for(int j=0;j<tileCount;j++){
								if(range[0]==1){
									frameTileX[i][j] = dis.readShort();
								}else{
									// Tile offsets are signed in the one-byte form, so 0xF0 gives
									// -16 and tiles can sit left of or above the anchor; sub-image
									// ids are unsigned.
									frameTileX[i][j] = dis.readByte();
								}
								if(range[1]==1){
									frameTileY[i][j] = dis.readShort();
								}else{
									frameTileY[i][j] = dis.readByte();
								}
								if(range[2]==1){
									frameTileResIndex[i][j] = dis.readShort();
								}else{
									frameTileResIndex[i][j] = (short) (dis.readByte()&0xFF);
								}
							}
						}
					}
				}
				
				// Collision lists use the same frame index as the tiles, one list per frame.
				short blockLength = dis.readShort();
				if(blockLength<=0){
					
				}else{
					blockX = new short[blockLength][];
					blockY = new short[blockLength][];
					blockWidth = new short[blockLength][];
					blockHeight = new short[blockLength][];
					blockType = new byte[blockLength][];
					
					range = new byte[4];
					dis.read(range);
					for(int i=0;i<blockX.length;i++){
						//该帧的碰撞区个数
						short count = dis.readShort();
						if(count<=0){
						}else{
							blockX[i] = new short[count];
							blockY[i] = new short[count];
							blockWidth[i] = new short[count];
							blockHeight[i] = new short[count];
							blockType[i] = new byte[count];
							for(int j=0;j<count;j++){
								if(range[0]==1){
									blockX[i][j] = dis.readShort();
								}else{
									// In the one-byte form box x and y are signed, widths and
									// heights unsigned.
									blockX[i][j] = dis.readByte();
								}
								if(range[1]==1){
									blockY[i][j] = dis.readShort();
								}else{
									blockY[i][j] = dis.readByte();
								}
								if(range[2]==1){
									blockWidth[i][j] = dis.readShort();
								}else{
									blockWidth[i][j] = (short) (dis.readByte()&0xff);
								}
								if(range[3]==1){
									blockHeight[i][j] = dis.readShort();
								}else{
									blockHeight[i][j] = (short) (dis.readByte()&0xff);
								}
								// The type byte is what getRectBox compares with its type
								// argument.
								blockType[i][j] = dis.readByte();
							}
						}
					}
				}

				short filmsLength = dis.readShort();
				if(filmsLength<=0){
				}else{
					films = new short[filmsLength][];
					// One width flag covers every frame index of every action.
					byte range1=dis.readByte();
					for(int i=0;i<filmsLength;i++){
						short count = dis.readShort();
						if(count<=0){
							
						}else{
							films[i] = new short[count];
							for(int j=0;j<count;j++){
								//range1为1时帧序号以short保存，否则以无符号byte保存
								if(range1==1){
									films[i][j] = dis.readShort();
								}else{
									films[i][j] = (short) (dis.readByte()&0xff);
								}
							}
						}
					}
				}
			}else{
				// Wrong magic returns false.
				return false;
			}
		} catch (IOException e) {
			// A truncated stream ends here, typically with EOFException; sections parsed before
			// the failure stay set, so the object can be partly filled when false is returned.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	
	
	
	/**
	 * Draws frame number frame of action actID with its anchor at (x, y); each tile goes at anchor
	 * plus offset, and with hMirror the offset is subtracted and the tile is right-anchored so the
	 * frame mirrors about x.
	 */
	public void paint(Graphics g,int actID,int frame,int x,int y,boolean hMirror){
		//判断不为空  片数组不为空 数字在范围内
		if(films!=null && frameTileX!=null && actID<films.length && films[actID]!=null && frame<films[actID].length){
			short frameIndex = films[actID][frame];
			try{
				for(int i=0;frameTileX[frameIndex]!=null &&i<frameTileX[frameIndex].length;i++){
					// Example: offset 10, width 20, x 100 draws 110..130 normally; mirrored, the
					// right edge lands at 90, so the tile covers 70..90.
					short tileX = (hMirror?(short)(-frameTileX[frameIndex][i]+x):(short)(frameTileX[frameIndex][i]+x));			
					short tileY = (short)(frameTileY[frameIndex][i]+y);			
					short tileResIndex = frameTileResIndex[frameIndex][i];
					// The drawing path follows Config.cutSpLibImg at paint time, not cutImgState.
					if(Config.cutSpLibImg){
						//X图id 所在Av文件的 用于绘制的切割好的图片
						if(resImage!=null){
							if(hMirror){
							//水平绘画
								if(resImage[tileResIndex]!=null){
									// Cut images carry the transform chosen at load time, so only
									// the anchor changes here.
									g.drawImage(resImage[tileResIndex], tileX, tileY, Graphics.RIGHT | Graphics.TOP);
								}
							}else{
								if(resImage[tileResIndex]!=null){
									g.drawImage(resImage[tileResIndex], tileX, tileY, Graphics.LEFT | Graphics.TOP);
								}
							}
							
						}
					}else{
						if(picImage!=null){
							if(hMirror){
								// Uncut drawing toggles the mirror bit per call, so one sheet
								// serves both facings.
								if(picImage[this.resPicIndex[tileResIndex]]!=null){
									//picImage[this.resPicIndex[tileResIndex]] 所归属的图
									//resX[tileResIndex]...resTrans[tileResIndex] 所在图上的 坐标 宽高 滤镜
									g.drawRegion(picImage[this.resPicIndex[tileResIndex]], this.resX[tileResIndex], this.resY[tileResIndex], this.resWidth[tileResIndex], this.resHeight[tileResIndex], this.resTrans[tileResIndex]^TRANS_MIRROR, tileX, tileY, Graphics.RIGHT | Graphics.TOP);
								}
							}else{
								if(picImage[this.resPicIndex[tileResIndex]]!=null){
									//picImage[resPicIndex[tileResIndex]绘制的图片，resX[tileResIndex],resY[tileResIndex]绘制图片像素位置resWidth[tileResIndex], resHeight[tileResIndex], resTrans[tileResIndex]绘制的图片宽高和滤镜
									//tileX, tileY, Graphics.LEFT | Graphics.TOP绘制位置
									g.drawRegion(picImage[this.resPicIndex[tileResIndex]], resX[tileResIndex], resY[tileResIndex], resWidth[tileResIndex], resHeight[tileResIndex], resTrans[tileResIndex], tileX, tileY, Graphics.LEFT | Graphics.TOP);
								}
							}
						}
					}
				}
			}catch(Exception e){
				
			}
		}
	}
	/**
	 * Shorthand for the unmirrored form.
	 */
	public short[] getRectBox(int actID,int frame,int x,int y,int type){
		return getRectBox(actID,frame,x,y,type,false);
	}
	//返回达到碰撞类型区域的 actID哪个动作index帧数的相对于 xy坐标的便宜x,y
	public short[] getRectBox(int actID,int frame,int x,int y,int type,boolean hMirror){
		//返回矩形数组
		short[] returnRect = null;

		// Both indices are checked against both ends of their range; an invalid pair returns null.
		if(films!=null && actID<films.length && actID>=0 && films[actID]!=null && frame<films[actID].length && frame>=0){
			//在行动表的第actID个集合当中的第frame个 碰撞盒的id	
			short frameIndex = films[actID][frame];
			//Actor frame 当中包含获得碰撞盒
			if(blockX!=null && frameIndex<blockX.length && blockX[frameIndex]!=null){
				for(int i=0;i<blockX[frameIndex].length;i++){
					//添加标识
					boolean addBlock = false;
					//类型0表示全部碰撞盒
					if(type==0){
						addBlock=true;
					}else{
						if(type==blockType[frameIndex][i]){
							addBlock=true;
						}
					}
					if(addBlock){
						// The result is a flat array of x, y, width, height groups; each match
						// grows it by 4 with a copy, and null means no box matched.
						if(returnRect==null){
							returnRect = new short[4];
						}else{
							short[] tmp = new short[returnRect.length+4];
							System.arraycopy(returnRect, 0,tmp,0,returnRect.length);
							returnRect = tmp;
						}
						
						if(hMirror){
							// A mirrored box keeps its width but starts at x minus its far edge:
							// box x 10, width 20, anchor 100 gives 70, covering 70..90 like a
							// mirrored tile.
							returnRect[returnRect.length-4] = (short) (-(blockX[frameIndex][i]+blockWidth[frameIndex][i])+x);
						}else{
							returnRect[returnRect.length-4] = (short) (blockX[frameIndex][i]+x);
						}
						returnRect[returnRect.length-3] = (short) (blockY[frameIndex][i]+y);
						short w = blockWidth[frameIndex][i];
						returnRect[returnRect.length-2] = w;
						short h = blockHeight[frameIndex][i];
						returnRect[returnRect.length-1] = h;						
					}
				}
				return returnRect;
			}
		}
		return returnRect;
	}
	//返回碰撞矩阵
	public short[] getRectBox(int frameIndex,int x,int y,int type,boolean hMirror){
		//返回碰撞数组
		short[] returnRect = null;
		// Takes a frame index directly, bypassing films; otherwise it matches the action-based
		// form.
		if(blockX!=null && frameIndex<blockX.length && blockX[frameIndex]!=null){
			for(int i=0;i<blockX[frameIndex].length;i++){
				//是否添加
				boolean addBlock = false;
				//类型0表示全部碰撞盒
				if(type==0){
					addBlock=true;
				}else{
					//判断类型
					if(type==blockType[frameIndex][i]){
						addBlock=true;
					}
				}
				if(addBlock){
					if(returnRect==null){
						returnRect = new short[4];
					}else{
						short[] tmp = new short[returnRect.length+4];
						System.arraycopy(returnRect, 0,tmp,0,returnRect.length);
						returnRect = tmp;
					}
					//返回的是一组（四个）碰撞意向数组
					if(hMirror){
						returnRect[returnRect.length-4] = (short) (-(blockX[frameIndex][i]+blockWidth[frameIndex][i])+x);
					}else{
						returnRect[returnRect.length-4] = (short) (blockX[frameIndex][i]+x);
					}
					//该片的x,y,w,height
					returnRect[returnRect.length-3] = (short) (blockY[frameIndex][i]+y);
					short w = blockWidth[frameIndex][i];
					returnRect[returnRect.length-2] = w;
					short h = blockHeight[frameIndex][i];
					returnRect[returnRect.length-1] = h;						
				}
			}
			return returnRect;
		}
		return returnRect;
	}
	
	//获取帧的数目
	public  int getFrameLength(int actID) {
		// Returns 0 for an action index at or past the end, or for an action with no frames.
		if(films!=null && actID<films.length){
			if(films[actID]!=null){
				return films[actID].length;
			}
		}
		return 0;
	}
	//获取角色的Act的数目
	public int getActLength() {
		if(films!=null){
			return films.length;
		}
		return 0;
	}	

	//使用新的图片资源
	public void replaceImages(String[] fromImgNames,String[] toImgNames){
		// Swaps pictures by name after loading: fromImgNames and toImgNames are parallel, the new
		// file is read from imgPath, and a name not in picFileName is reported and skipped.
		if(fromImgNames!=null && toImgNames!=null){
			for(int i=0;i<fromImgNames.length;i++){
				//取得图序号
				int picIndex = -1;
				for(int j=0;j<picFileName.length;j++){
					
					if(picFileName[j].equals(fromImgNames[i])){
						picIndex = j;
						break;
					}
				}
				
				if(picIndex>=0){
					// In cut mode every sub-image cut from that picture is rebuilt with the mirror
					// choice stored by the last loader; resImage must already exist from a cutting
					// load.
					if(Config.cutSpLibImg){
						//获取 替换的图img
						Image picImg = Tools.getImageByPath(imgPath+toImgNames[i]);
						cutImgState = true;
						for(int j=0;j<resPicIndex.length;j++){
							if(resPicIndex[j]==picIndex){
								//匹配到了对应的 图的序号
								if(useHMirror){
									resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]^(TRANS_MIRROR));
								}else{
									resImage[j] = Image.createImage(picImg, resX[j], resY[j], resWidth[j], resHeight[j], resTrans[j]);
								}
							}
						}
					}else{
						// Without cutting only the sheet slot is replaced; picImage must already
						// have been created by a loader.
						picImage[picIndex] = Tools.getImageByPath(imgPath+toImgNames[i]);
					}
				}else{
					System.out.println("没找到要替换的"+fromImgNames[i]);
				}
			}
		}
		
	}
}
