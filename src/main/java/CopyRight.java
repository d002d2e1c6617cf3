/**
 * Returns whether the copy check passes. It passes at once when needCopyRight is off or alowDebug
 * is on. Otherwise it fails if total memory is exactly 8000000 bytes or if any class named in
 * Config.crack can be loaded.
 */
public class CopyRight
{
	public static boolean check()
	{
		if(Config.needCopyRight == false) return true;
		if(Config.alowDebug == true) return true;
		boolean returnValue = true;
		//1.内存检测
		if(Runtime.getRuntime().totalMemory() ==8000000l) {
			returnValue = false;
		}
		//2.破解工具检测
		if(!checkCrack()) {
			returnValue = false;
		}
		return returnValue;
	}
	
	private static boolean checkCrack()
	{
		boolean found = false;
		for(int i = 0; Config.crack != null && i < Config.crack.length; i++)
		{
			try
			{
				Class.forName(Config.crack[i]);
				found = true;
				break;
			}
			catch (ClassNotFoundException e)
			{
			}
		}
		return !found;
	}
}
