/*
 * Wraps text into rows no wider than a given width and draws them, either scrolling inside a box
 * or one page at a time. Plain text goes through addText into textSplitArr, with one color per row
 * and an indexData list that maps display rows to stored rows. Text with inline color tags goes
 * through slipColorText into newStr, plus per-row color spans in posAndColor, which drawColorStr
 * paints over the base row. drawScrollText reads newStr when it is set and the plain arrays
 * otherwise, while setPage and drawStringPage prefer textSplitArr. Scroll offsets and the delay
 * counter live in the object and advance one step per drawScrollText call, so calling it once per
 * frame drives the scrolling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ColorfulText
{
	/**
	 * Rows produced by slipColorText with the tags removed; when non-null, drawScrollText draws
	 * these instead of the addText arrays.
	 */
	String[] newStr;

	/**
	 * Wrapped rows appended by addText, each paired with the entry at the same index in textColor.
	 */
	public String[] textSplitArr;
	/** 每行文字的颜色        */
	public int[] textColor;

	/**
	 * One entry per display row: an index into textSplitArr, or -1 for a blank row added when
	 * addText got null text.
	 */
	public short[] indexData;
	/**
	 * Pixel offsets used by drawScrollText; while scrolling they drop by one per call, and after
	 * the wait they snap back to zero.
	 */
	public short scrollXOffset;
	public short scrollYOffset;
	/**
	 * Counts calls spent waiting before scrolling starts or before jumping back; compared against
	 * maxScrollDelay.
	 */
	public short scrollDelay;
	
	public short maxScrollDelay;
	
	/**
	 * Counts display rows including the -1 blank entries, so it can be larger than
	 * textSplitArr.length.
	 */
	public int  getTextLines() {
		if(indexData != null) {
			return indexData.length;
		}
		else {
			return 0;
		}
	}
	/**
	 * add text 
	 * @param text 
	 * @param lineWidth 文字区域宽度
	 * @param lineDivStr ：用来区分文本的特殊字符串．比如AA::BB::CC
		即在lineDivStr：：＝＝＝“::”
	 */
	public void addText( String text ,int lineWidth, String lineDivStr ,int color ) 
	{
		//显示文本
		try{
			// A null text adds only a -1 marker, which gives an empty row in vertical scrolling
			// and adds no width in the one-row marquee.
			if(text==null) {
				indexData = Tools.addToShortArr(indexData, -1);
			}else {
				String[] temp = null;
				if( lineDivStr == null ) {
					temp = Tools.splitStringByWidth(text, lineWidth);
				}else {
					temp = Tools.splitStr(text,lineDivStr,lineWidth);
				}
					
				// Taken before appending, so the new indexData entries continue the numbering;
				// e.g. with 3 stored rows and text that wraps to 2, indexData gets 3 and 4.
				int noteArrLen = 0;
				if(textSplitArr != null) {
					noteArrLen = textSplitArr.length;
				}
				for(int i = 0;i < temp.length; i++) {
					indexData = Tools.addToShortArr(indexData, noteArrLen + i);
					textSplitArr = Tools.addToStrArr(textSplitArr,  temp[i]);
					textColor = Tools.addToIntArr(textColor, color);
				}
			}
		}catch(Exception e)
		{
			// Any exception from splitting is printed and swallowed, and rows added before it stay
			// stored.
			e.printStackTrace();
		}
	}
	/**
	 * Same as the single-string form, applied to each element in turn with the same color; a null
	 * array adds one -1 marker.
	 */
	public void addText(String[] text, int lineWidth, String lineDivStr, int color)
	{
		if(text==null) {
			indexData = Tools.addToShortArr(indexData, -1);
		}else {
			for(int k=0;k<text.length;k++) {
				String[] temp = null;
				if( lineDivStr == null ) {
					temp = Tools.splitStringByWidth(text[k], lineWidth);
				}else {
					temp = Tools.splitStr(text[k],lineDivStr,lineWidth);
				}
					
				// Re-read for every element because the previous element's rows have already grown
				// textSplitArr.
				int noteArrLen = 0;
				if(textSplitArr != null) {
					noteArrLen = textSplitArr.length;
				}
				for(int i = 0;i < temp.length; i++) {
					indexData = Tools.addToShortArr(indexData, noteArrLen + i);
					textSplitArr = Tools.addToStrArr(textSplitArr,  temp[i]);
					textColor = Tools.addToIntArr(textColor, color);
				}
			}
		}
	}
	
	
	/**
	 * Empties only the addText arrays; newStr and posAndColor from slipColorText are kept.
	 */
	public void clear() {
		indexData = null;
		textSplitArr = null;
		textColor = null;
	}
	
	/**
	 * Palette for one-character tags: tag value 1 picks the first entry, 2 the second, 3 the
	 * third.
	 */
	int[] color = new int[]{0xff0000,0xff00,0xff};//红、绿、蓝
	/**
	 * Color spans, each a String[4] holding row number, start column, end column (exclusive) and
	 * the tag text, all as strings.
	 */
	String[] posAndColor[];
	
	/**
	 * 拆分为多行
	 * @param srcColorText 
	 * @param splitStr 多行未定
	 * @param slipwidth
	 */
	public void slipColorText( String srcColorText ,String splitStr ,int slipwidth ) 
	{
		// Splits on CRLF first, then on splitStr if one is given. Each piece is wrapped to
		// slipwidth using Tools.myFont while color tags are stripped; the results go to newStr and
		// posAndColor.
		String[] srcText = Tools.splitStr(srcColorText,"\r\n");
		if(srcText==null) return;
		String[] newText = null;
		if( splitStr == null || splitStr.equals("") || splitStr.equals("\r\n")) {
			newText = srcText;
		}
		else 
		{
			Vector vc = new Vector();
			for(int k = 0;k < srcText.length ;k++) {
				String[] temp = Tools.splitStr(srcText[k],splitStr);
				for(int p=0;(temp!=null && p<temp.length);p++) {
					vc.addElement(temp[p]);
				}
			}
			if(vc.size() > 0) {
				newText = new String[vc.size()];
				vc.copyInto(newText);
			}
		}
		String color = null;//颜色 B16进制
		
		Vector textVc = new Vector();//存文本
		Vector colorVc = new Vector();//存颜色信息
		int rowNum = 0;
		// Declared outside the per-line loop, so a span still open at the end of one source line
		// carries into the next line from its first column.
		boolean isstart = false;//是否处在<0x000000>或<n>颜色标记之内
		for( int i = 0; newText != null && i < newText.length; i ++) 
		{
			// Column where the current span begins, counted in visible characters of the current
			// output row.
			int startPos = 0;//颜色开始的位置
			int endPos = 0;
			StringBuffer sb = new StringBuffer("");//加起来字符串
			String text = newText[i];
			// Visible characters in the current output row; tags add nothing, so span columns
			// index into the stripped row.
			int first = 0;//记录 每行的 字符长度
			for(int index=0; index<text.length();index++) {
				char curChar = text.charAt(index);
				// A '<' that matches none of the three tag forms below is dropped and not shown.
				if(curChar == '<') {
					// A "<0x" tag copies eight characters as the color, e.g. "<0xFF8800>" gives
					// "0xFF8800". Jumping index by 9 lands on the closing '>', which the loop
					// increment then skips.
					if(text.charAt(index+1) == '0' && (text.charAt(index+2)=='x' || text.charAt(index+2)=='X')) {
						color = text.substring(index+1,index+9);//颜色 
						startPos = first;
						index = index + 9;
						isstart = true;
					}else if(text.charAt(index+1) != '/' && text.charAt(index+2) == '>') {
						color = text.substring(index+1,index+2);//颜色 
						startPos = first;
						
						isstart = true;
						index = index + 2;
					}else if(text.charAt(index+1) == '/' && text.charAt(index+2) == '>') {
						endPos = first;
						if(color != null) {
							String[] colorPos = new String[4];
							colorPos[0] =  String.valueOf(rowNum);
							colorPos[1] =  String.valueOf(startPos);
							colorPos[2] =  String.valueOf(endPos);
							colorPos[3] =  color;
							colorVc.addElement(colorPos);
							startPos = endPos = 0;//从新找颜色
						}
						index = index + 2;
						isstart = false;
					}
				}else  {//塞字
					sb.append( text.charAt(index));
					first++;
					// Each character is measured as it is added. The one that makes the row wider
					// than slipwidth is removed, the row is emitted, and index steps back so that
					// character starts the next row.
					if( Tools.myFont.stringWidth( sb.toString()) > slipwidth ) {
						sb.deleteCharAt(sb.length()-1);
						// A span still open at the wrap is recorded for this row up to its end,
						// then restarts at column 0 of the next row with the same color.
						if(isstart == true ) 
						{
							//保存颜色
							if(color != null) {
								if(endPos == 0) {
									endPos = sb.length();
								}
								String[] colorPos = new String[4];
								colorPos[0] =  String.valueOf(rowNum);
								colorPos[1] =  String.valueOf(startPos);
								colorPos[2] =  String.valueOf(endPos);
								colorPos[3] =  color;
								colorVc.addElement(colorPos);
								startPos = endPos = 0;//从新找颜色
							}
						}
						textVc.addElement(sb.toString());
						// Counts output rows across all source lines, so it matches the newStr
						// index that drawColorStr receives as currow.
						rowNum ++;
						sb.delete(0, sb.length());
						index--;//退回一个字，下一行重新处理
						first = 0;
					}
				}
			}
			// The unfinished tail of each source line becomes its own row, and an open span is
			// recorded up to its end.
			if(sb.length() > 0 ) {//添加最后一行
				//保存颜色
				if(color != null && isstart == true) {
					if(endPos == 0) {
						endPos = sb.length();
					}
					String[] colorPos = new String[4];
					colorPos[0] =  String.valueOf(rowNum);
					colorPos[1] =  String.valueOf(startPos);
					colorPos[2] =  String.valueOf(endPos);
					colorPos[3] =  color;
					colorVc.addElement(colorPos);
					if(isstart == false) {
						color = null;
					}
				}
				textVc.addElement(sb.toString());
				rowNum ++;
				
			}
		}//end for
		
		// When no row was produced, newStr and posAndColor keep their earlier values; otherwise
		// the old spans are dropped before the new ones are stored.
		if(textVc.size() > 0 ) 
		{
			newStr = new String[textVc.size()];
			textVc.copyInto(newStr);
			posAndColor = null;
		}
		if(colorVc.size() > 0) {
			
			posAndColor = new String[colorVc.size()][];
			colorVc.copyInto(posAndColor);
		}
	}
	
	/**
	 * Adds up single-character widths over [startPos, endPos), e.g. the pixel width of the text
	 * before a span; each width is cast to byte before it is summed.
	 */
	public static int getStringW(String str, int startPos ,int endPos) {
		Tools.myFont.stringWidth("游");
		byte cw = 0;
		int len = 0;
		for(int i = startPos; i< endPos; i++) {
			cw = (byte) Tools.myFont.stringWidth(str.substring(i, i+1));
			len += cw;
		}
		return len;
	}
	
	/**
	 * 0 draws spans in their tag color; 1 ignores the tag and paints each span in three horizontal
	 * bands of red, green and blue.
	 */
	byte showType = 0;
	public void drawColorStr(Graphics g,String str ,int currow ,int x ,int y,int srcColor,int anchor) 
	{
		// Draws the whole row in the base color first, then overdraws each span of this row in its
		// own color on the same baseline.
		g.setColor(srcColor);
		g.drawString(str ,x, y, anchor);
		for(int i = 0 ;posAndColor != null && i < posAndColor.length;i++) {
			int row = Tools.str2int(posAndColor[i][0]);
			if(currow == row) {
				int objX = 0;
				int endPos = Tools.str2int(posAndColor[i][2]);
				// Spans that end past the row's length are skipped.
				if(currow == row && endPos <= str.length()) 
				{
					int startPos = Tools.str2int(posAndColor[i][1]);//颜色开始的位置
					// objX is the anchor point for the span alone: its left edge for LEFT, its
					// right edge for RIGHT, its center for HCENTER.
					if((anchor & Graphics.LEFT) == Graphics.LEFT ) {
						objX = x + getStringW(str,0,startPos);
					}else if((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
						// e.g. x=100, row width 60, prefix 20, span 10: 100-60+20+10 = 70, so a
						// right-anchored span covers 60 to 70.
						objX = x -Tools.myFont.stringWidth(str) +
							Tools.myFont.stringWidth(str.substring(0, startPos))
							+ Tools.myFont.stringWidth(str.substring(startPos,endPos));
					}else if((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
						objX = x - Tools.myFont.stringWidth(str)/2 + Tools.myFont.stringWidth(str.substring(0, startPos))
						+ Tools.myFont.stringWidth(str.substring(startPos,endPos))/2;
					}
					int clipX =0 ,clipY=0,clipW=0,clipH=0;
					// The band clip is the span's width and a third of FONT_ROW_SPACE high,
					// starting at y, with its left edge derived from the anchor point.
					if( showType == 1 ) {
						if((anchor & Graphics.LEFT) == Graphics.LEFT ) 
						{
							clipX = objX;
							clipY = y;
							clipW = Tools.myFont.stringWidth(str.substring(startPos,endPos));
							clipH = Tools.FONT_ROW_SPACE/3;
						}
						else if((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
							clipX = objX -Tools.myFont.stringWidth(str.substring(startPos,endPos) );
							clipY = y ;
							clipW = Tools. myFont.stringWidth(str.substring(startPos,endPos));
							clipH = Tools.FONT_ROW_SPACE/3;
						}
						else if((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
							clipX =  objX - Tools.myFont.stringWidth(str.substring(startPos,endPos))/2  ;
							clipY = y ;
							clipW = Tools. myFont.stringWidth(str.substring(startPos,endPos));
							clipH = Tools.FONT_ROW_SPACE/3;
						}
					}
					
					if( showType == 0 )
					{
						if(posAndColor[i][3] != null) 
						{
							// Tags starting with 0x go straight to Tools.str2int; any other tag is
							// a 1-based index into color.
							if(posAndColor[i][3].startsWith("0x") 
									|| posAndColor[i][3].startsWith("0X"))
							{
								g.setColor(Tools.str2int(posAndColor[i][3]));//自定义颜色
							}
							else
							{
								g.setColor(color[Tools.str2int(posAndColor[i][3]) - 1]);//颜色表中的颜色
							}
						}
						g.drawString(str.substring(startPos,endPos) ,objX ,y,anchor);
						
					}
					else if( showType == 1 ) 
					{
						
					    //分三段上色
						g.setColor(0xff0000);//红色
						// After each band the clip is reset to the full SceneCanvas size, not to
						// the caller's clip.
						g.setClip(clipX,clipY,clipW,clipH);
						
						g.drawString(str.substring(startPos,endPos) ,objX ,y,anchor);
						g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
						
						g.setColor(0xff00);//绿色
						
						
						g.setClip(clipX,clipY + clipH,clipW,clipH);
						g.drawString(str.substring(startPos,endPos) ,objX ,y,anchor);
						g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
						
						g.setColor(0xff);//蓝色
						
						
						g.setClip(clipX,2*clipH+clipY,clipW,clipH);
						
						g.drawString(str.substring(startPos,endPos) ,objX ,y,anchor);
						g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
					}
				}
			}	
		}
	}
	/**
	 * Draws the text inside a w by h box and moves the scroll by one step, keeping its state in
	 * scrollXOffset, scrollYOffset and scrollDelay.
	 */
	public void drawScrollText(Graphics g, int x, int y , int w , int h,int lineSpace,int scrollDelayMax,int srcColor,int anchor) 
	{
		maxScrollDelay = (short) scrollDelayMax;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Row height is FONT_ROW_SPACE unless lineSpace is positive; it is stored as a byte.
		byte wordH = (byte) Tools.FONT_ROW_SPACE;
		if(lineSpace > 0) {
			wordH = (byte) lineSpace;
		}
		short rows = (short) (h / wordH);
		// If more than one row fits, lines stack downward and scroll up; otherwise they are laid
		// end to end on one row and scroll left.
		if(rows > 1) {
			// The clip box is placed so that x is its left edge, right edge or center, according
			// to anchor.
			if((anchor & Graphics.LEFT) == Graphics.LEFT) {
				g.setClip(x, y, w, h);
			}
			else if((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				g.setClip(x - w, y, w, h);
			}
			else if((anchor & Graphics.HCENTER) == Graphics.HCENTER ) {
				g.setClip(x - w/2, y, w, h);
			}
			short totalLine = 0;
			// newStr takes priority over the addText arrays whenever it is set.
			if(newStr != null) {
				totalLine = (short) newStr.length;
			}else {
				totalLine = (short) getTextLines();
			}
			for ( int i = 0; i < totalLine ; i++) 
			{
				if(newStr != null) {
					drawColorStr(g, newStr[i], i, x,scrollYOffset + y+ i * wordH,srcColor,anchor);
				}else {
					if(indexData[i] == -1) continue;
					g.setColor(textColor[indexData[i]]);
					g.drawString(textSplitArr[indexData[i]], x, scrollYOffset + y+ i * wordH,anchor);
				}
			}
			// Example: h=40, wordH=16, 4 rows = 64 px. After maxScrollDelay calls the offset drops
			// by 1 per call until -24, where 64-24 fits and the delay resets.
			if(scrollYOffset + wordH * totalLine > h ) {
				if(scrollDelay < maxScrollDelay)
				{
					scrollDelay++;
				}
				else 
				{
					scrollYOffset --;
					if(scrollYOffset + wordH * totalLine <= h ) {
						scrollDelay =  0;
					}
				}
			}else  {
				// Once the end is visible, wait maxScrollDelay calls again, then snap back to the
				// top and restart the cycle.
				if(scrollDelay < maxScrollDelay)
				{
					scrollDelay++;
				}
				else if(scrollYOffset < 0){
					scrollYOffset = 0;
					scrollDelay = 0;
				}
			}
		}else {
			// One-row mode always clips at x,y and draws LEFT|TOP, ignoring anchor.
			g.setClip(x,y, w,h);
			short strW = 0;
			short totalLine = 0;
			if(newStr != null) {
				totalLine = (short) newStr.length;
			}else {
				totalLine = (short) getTextLines();
			}
			for ( int i = 0; i < totalLine ; i++) 
			{
				if(newStr != null) {
					drawColorStr(g, newStr[i], i, x + strW + scrollXOffset,y,srcColor,Graphics.LEFT | Graphics.TOP);
					// strW is the running pixel width of the lines already drawn, so each line
					// starts where the previous one ended.
					strW += Tools.myFont.stringWidth(newStr[i]);
				}else {
					if(indexData[i] == -1) continue;
					g.setColor(textColor[indexData[i]]);
					g.drawString(textSplitArr[indexData[i]], x + strW + scrollXOffset,y,Graphics.LEFT | Graphics.TOP);
					strW += Tools.myFont.stringWidth(textSplitArr[indexData[i]]);
				}
			}
			
			// Same wait, scroll and snap-back cycle as the vertical branch, along x.
			if(scrollXOffset + strW > w ) {
				if(scrollDelay < maxScrollDelay)
				{
					scrollDelay ++;
				}
				else 
				{
					scrollXOffset --;
					if(scrollXOffset + strW <= w ) {
						scrollDelay =  0;
					}
				}
			}else  {
				if(scrollDelay < maxScrollDelay)
				{
					scrollDelay++;
				}
				else if(scrollXOffset < 0){
					scrollXOffset = 0;
					scrollDelay = 0;
				}
			}
		}
		// Restores the clip saved on entry.
		g.setClip(clipX,clipY, clipWidth, clipHeight);
	}
	/**
	 * Rows per page, recomputed by setPage.
	 */
	byte lineCount = 6;
	byte curPage;
	byte maxPage;
	/**
	 * 包括当前显示文字
	 * @param boxHeight 显示框的高度（包括框的厚度）
	 */
	public void setPage(int boxHeight) {
		// Resets to the first page. boxHeight must be at least FONT_ROW_SPACE, or lineCount is 0
		// and the division below throws.
		maxPage = 0;
		curPage = 0;
		lineCount = (byte) (boxHeight / Tools.FONT_ROW_SPACE);
		int arrLen = 0;
		// textSplitArr takes priority here, the reverse of drawScrollText.
		if(textSplitArr != null) {
			arrLen = textSplitArr.length;
		}else if(newStr != null) {
			arrLen = newStr.length;
		}
		// Ceiling division: 13 rows at 6 per page gives 2, plus 1 for the remainder, so 3 pages.
		maxPage = (byte) (arrLen / lineCount);
		if((arrLen % lineCount != 0)) {
			maxPage++;
		}
	}
	/**
	 * 显示翻页文字
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param anchor
	 */
	public void drawStringPage(Graphics g,int x, int y , int w , int h,int anchor){
		int newX = x;
		// Moves the anchor point to the box's right edge or center, so the anchor aligns text
		// within width w.
		if((anchor & Graphics.LEFT) != Graphics.LEFT ) {
			if((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				newX = x + w;
			}else if((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				newX = x + w/2;
			}
		}
		if( textSplitArr != null ){
			for(int i = curPage * lineCount;i < textSplitArr.length
			&& i < curPage * lineCount + lineCount;i++){
				// Indexes textColor directly by row, without going through indexData.
				g.setColor(textColor[i]);
				g.drawString(textSplitArr[i], newX ,y + (i-curPage * lineCount)* Tools.FONT_ROW_SPACE,anchor);
			}
		}
		else if(newStr != null) 
		{
			for(int i = curPage * lineCount;i < newStr.length && i < curPage * lineCount + lineCount;i++){
				// newStr rows use a fixed base color of 0x373737.
				drawColorStr(g, newStr[i], i,newX ,y + (i-curPage * lineCount)* Tools.FONT_ROW_SPACE,0x373737,anchor);
			}
		}
		// Thumb size is 100/maxPage and position is curPage*100/(maxPage-1); e.g. 3 pages, on page
		// 1, gives 33 and 50. The maxPage > 1 guard keeps the divisor nonzero.
		if(maxPage > 1) {
			MyTools.drawScrollBar(g, x + w, y, h, ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor, 
				100/maxPage, curPage * 100 /(maxPage-1), (byte)3);
		}
	}
}
