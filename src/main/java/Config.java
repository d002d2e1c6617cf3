/**
 * 配置项
 */
public class Config
{
	public static String model;
	public static String modelNo;//型号
	
	
	/** 出错的时候是否显示文本 */
	public static boolean debug;
	/** 是否显示FPS */
	public static boolean showFPS;
	
	/** 是否允许调试 */
	public static boolean alowDebug;
	

	public static boolean cutMapImg;//地图是否切片
	public static boolean cutSpLibImg;//人物怪物是否切片
	public static boolean cutImg;//除了地图人物怪物是否切片
	

	/** screenWidth, screenHeight        */
	public static short[] screenSize = null;
	
	/** RMS文件的数目        */
	public static byte rmsCount;
	
	public static String[] crack;
	
	
	/** 地图切图后是否要cache到ram中        */
	public static boolean cacheMap;
	/** 地图cache的组号        */
	public static byte cacheMapGroup;
	
	/** av切图后是否要cache到ram中        */
	public static boolean cacheAv;
	/** av cache的组号        */
	public static byte cacheAvGroup;
	/** 音频是否cache到ram中        */
	public static boolean cacheMusic ;
	/** 音频cache的组号        */
	public static byte cacheMusicGroup;
	/** txt的文件是否cache到ram中        */
	public static boolean cacheTxt;
	/** txt的文件组号        */
	public static byte cacheTxtGroup;
	
	public static boolean needCopyRight;//是否验证版权
	
	public static boolean useImgColorTable;//是否用颜色表来做色彩
	public static boolean useStart;//是否用START休眠中唤醒版本
	public static boolean useEnemyFlash;//怪物红色闪烁
	public static boolean moreSleep;
	
	public static boolean unloadBeforeBattle;//进战斗回收资源
	public static boolean notUseMusicClose;//暂停音乐是否关闭播放器
	/**
	 * Parallel to pakpath: the extension at index k goes with the pack file at the same index.
	 */
	public static String[] pakext = new String[]{"map","bin","gf","av"};
	public static String[] pakpath = new String[]{"/map/map.pak","/bin/bin.pak","/gf/gf.pak","/av/av.pak"};
	/**
	 * Only a default; readPhoneConfig replaces it with the value from the config text.
	 */
	public static byte pansShowType = 3;//画面效果
	/**
	 * Integer half of VKey.maxVolume.
	 */
	public static byte musicVolumn = (byte) (VKey.maxVolume/2);//音量
	
	/**
	 * Read together with logos and logoTime from the config; entries match by index.
	 */
	public static int[] logoBgColor;
	public static String[] logos;//logo显示序列
	public static short[] logoTime;//对应logo的显示时间
	
	/**
	 * 是否允许滚动屏幕
	 */
	public static boolean freeScroll = false;
	/**
	 * 滚动屏幕的速度
	 */
	public static byte freeScrollSpeed = 8;
	
	public static boolean touchScreen;
	/**
	 * 读取手机配置文件和按键配置文件
	 */
	public static void readPhoneConfig()
	{
		// Each setting below is looked up in this text by its key name.
		String configText = Tools.readUTFFile("/bin/config.txt",false);
		
		Config.cutMapImg = Tools.getBooleanProperty(configText, "cutMapImg");//地图是否切片
		Config.cutSpLibImg = Tools.getBooleanProperty(configText, "cutSpLibImg");//人物怪物是否切片
		Config.cutImg = Tools.getBooleanProperty(configText, "cutImg");//除了地图人物怪物是否切片
		
		Config.notUseMusicClose = Tools.getBooleanProperty(configText, "notUseMusicClose");//暂停音乐是否关闭播放器
		
		
		Config.alowDebug = Tools.getBooleanProperty(configText, "alowDebug");
		
		Config.debug = Tools.getBooleanProperty(configText, "debug");//出错的时候是否显示文本
		Config.model = Tools.getStrProperty(configText, "model");//名字
		// Keeps model non-null when the key is absent.
		if(Config.model == null) Config.model = " ";

		Config.modelNo = Tools.getStrProperty(configText, "modelNo");//型号
		// The value read just above is replaced, so modelNo is "57" after this method regardless
		// of the config.
		modelNo = "57";
		
		screenSize = Tools.getShortArrProperty(configText, "screenSize");//程序屏幕的宽高
		
		rmsCount = Tools.getByteProperty(configText, "rmsCount");//RMS数目
		// A missing or zero count falls back to 3, and this must come before createRmsNames so the
		// names are built for the final count.
		if(rmsCount == 0) rmsCount  =3;
		GameData.createRmsNames(rmsCount);
		
		
		Config.crack = Tools.getStrArrProperty(configText, "crack");
		
		Config.cacheTxt = Tools.getBooleanProperty(configText, "cacheTxt");
		Config.cacheTxtGroup = Tools.getByteProperty(configText, "cacheTxtGroup");
		
		Config.cacheMap = Tools.getBooleanProperty(configText, "cacheMap");
		Config.cacheMapGroup = Tools.getByteProperty(configText, "cacheMapGroup");
		
		Config.cacheAv = Tools.getBooleanProperty(configText, "cacheAv");
		Config.cacheAvGroup = Tools.getByteProperty(configText, "cacheAvGroup");
		
		Config.cacheMusic = Tools.getBooleanProperty(configText, "cacheMusic");
		Config.cacheMusicGroup = Tools.getByteProperty(configText, "cacheMusicGroup");
		
		Config.needCopyRight = Tools.getBooleanProperty(configText, "needCopyRight");//是否验证
		Config.useImgColorTable = Tools.getBooleanProperty(configText, "useImgColorTable");//是否支持颜色表
		
		// Set to 1 regardless of the config text.
		MyTools.regionType = 1;
		Config.useStart = Tools.getBooleanProperty(configText, "useStart");//是否支持START
		Config.useEnemyFlash = Tools.getBooleanProperty(configText, "useEnemyFlash");//怪物闪红
		Config.unloadBeforeBattle = Tools.getBooleanProperty(configText, "unloadBeforeBattle");//进战斗回收资源
		
		Config.moreSleep = Tools.getBooleanProperty(configText, "moreSleep");//空闲休眠频繁
		
		Config.pansShowType = Tools.getByteProperty(configText, "pansShowType");//画面效果
		
		logos = Tools.getStrArrProperty(configText, "logo");
		logoTime = Tools.getShortArrProperty(configText, "logoTime");
		logoBgColor = Tools.getIntArrProperty(configText, "logoBgColor");
		
		// Key remapping: each entry below overrides the default Key code only when it reads
		// nonzero, so 0 keeps the default.
		String keysetFile = Tools.readUTFFile("/bin/key.bin");
		byte keycode = Tools.getByteProperty(keysetFile, "上");//上
		if(keycode != 0){
			Key.KEY_UP = keycode;
		}
		
		keycode = Tools.getByteProperty(keysetFile, "下");//下
		if(keycode != 0){
			Key.KEY_DOWN = keycode;
		}
		keycode = Tools.getByteProperty(keysetFile, "左");//左
		if(keycode != 0){
			Key.KEY_LEFT = keycode;
		}
		keycode = Tools.getByteProperty(keysetFile, "右");//右
		if(keycode != 0){
			Key.KEY_RIGHT = keycode;
		}
		keycode = Tools.getByteProperty(keysetFile, "确定");//确定
		if(keycode != 0){
			Key.KEY_FIRE = keycode;
		}
		keycode = Tools.getByteProperty(keysetFile, "左软");//左软
		if(keycode != 0){
			Key.LEFT_SOFT = keycode;
		}
		keycode = Tools.getByteProperty(keysetFile, "右软");//右软
		if(keycode != 0){
			Key.RIGHT_SOFT = keycode;
		}
		// Parses the lines between "number:" and "end", split at "="; entry i replaces
		// Key.KEY_NUMS[i] when it is not null, so KEY_NUMS needs at least as many slots.
		byte[][] keyNum = Tools.getByteLineArrEx2(keysetFile, "number:", "end", "=");//数字
		for(int i = 0; (keyNum != null && i < keyNum.length);i ++) {
			if(keyNum[i] != null) {
				Key.KEY_NUMS[i] = keyNum[i];
			}
		}
		keycode = Tools.getByteProperty(keysetFile, "星号");//星号
		if(keycode != 0){
			Key.KEY_STAR = keycode;
		}
		keycode = Tools.getByteProperty(keysetFile, "井号");//井号
		if(keycode != 0){
			Key.KEY_POUND = keycode;
		}
	}
}
