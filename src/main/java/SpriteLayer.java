/*
 * Holds the scene's sprites and the still or animated buildings loaded from a scene file, and
 * draws them in depth order. getBuildingFromFile fills buildings and the floor, scene and ceil
 * placement tables, whose rows give a building index and an x,y position; sprites are added and
 * removed at run time. paint sorts sprites by yPosition, draws floor rows, interleaves sprites
 * with scene rows by y, and finishes with ceil rows, all clipped to the window set by
 * setViewWindow. checkBlock and the block getters test or gather collision boxes from the same
 * tables and sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//负责管理精灵对象
public class SpriteLayer  {
    public MyLayer[] sprites; //动画数组
    public Building[] buildings;

    public short[][] spLayer;
    private short[][] floorLayer,ceilLayer;
    /**
     * When non-null, paint skips the floor, scene and ceil buildings entirely and draws only
     * sprites whose id appears here.
     */
    private short[] onlyShowIds; //只显示这些ID对应的对象
    private short viewX,viewY;//显示窗口
    private short viewWidth,viewHeight;

    /**
     * Keeps the caller's array itself, so later edits to it change what is drawn; passing null
     * restores normal drawing.
     */
    public void hideAllExclude(short[] ids){
    	onlyShowIds=ids;
    }
    
    
    String lastFile;
    String lastImgPath;
    /**
     * Each sprite path at index i becomes buildings[i] and is paired with block row i; the layer
     * tables refer to buildings by that index in column 0. Paths ending in .gf or .png load a
     * still image through Pool with the file's spBaseType, .av paths load an animation whose
     * pictures are under avPath+"pictures", and empty entries leave a null slot that the paint and
     * block loops skip. file and avPath are remembered for reloadBuildings.
     */
    public void getBuildingFromFile(String file,String avPath){
        lastFile=file;
        lastImgPath=avPath;
    	String fileStr=Tools.readUTFFile(file);	
    	byte baseType=Tools.getByteProperty(fileStr,"spBaseType");
    	//1-获取文件列表
        String[] spritePath=Tools.getStrLineArrEx(fileStr, "sprite:", "spriteEnd", "=");
        //2-获取阻挡
        short[][] block=Tools.getShortLineArrEx2(fileStr, "block:", "end", "=");
        //2-获取精灵分布情况
        spLayer=Tools.getShortLineArrEx2(fileStr, "scene:", "end", "=");  
        //3-获取底层和顶层
        floorLayer=Tools.getShortLineArrEx2(fileStr, "floor:", "end", "=");     
        ceilLayer=Tools.getShortLineArrEx2(fileStr, "ceil:", "end", "=");          
        
        
        // buildings is replaced only when the file lists at least one sprite path; otherwise the
        // previous array stays.
        if (spritePath!=null && spritePath.length>0) buildings=new Building[spritePath.length];
        for(int i=0;spritePath!=null &&  i<spritePath.length;i++){
            if (spritePath[i]==null || spritePath[i].equals("")) continue;
            if ( spritePath[i].toLowerCase().endsWith(".gf") ||
            	 spritePath[i].toLowerCase().endsWith(".png") ){ //普通静止图片
            	Image img=Pool.getImageFromPool(avPath+spritePath[i]);
                buildings[i]=new Building(img,block[i],baseType);
            }else if (spritePath[i].toLowerCase().endsWith(".av")){ //动画
            	Animate ani=new Animate();
            	ani.readFile(avPath+spritePath[i],avPath+"pictures");//.av文件的绝对路径
                buildings[i]=new Building(ani,block[i]);
            }
            buildings[i].filename=spritePath[i];
        }
    }

    /**
     * lastFile and lastImgPath are kept, so reloadBuildings can rebuild everything cleared here.
     */
    public void clearBuildings(){
        spLayer=null;
        floorLayer=null;ceilLayer=null;
        buildings=null;
    }

    public void reloadBuildings(){
    	if (lastFile!=null) getBuildingFromFile(lastFile,lastImgPath);
    }

    /**
     * Grows the array by exactly one slot per call, copying all existing entries, and appends at
     * the end; order is fixed later by sortSprite.
     */
    public void addSprite(MyLayer sprite){ //添加一个精灵
        if (sprites==null) sprites=new MyLayer[1];
        else{
            MyLayer[] tmp=new MyLayer[sprites.length+1];
            System.arraycopy(sprites,0,tmp,0,sprites.length);
            sprites=tmp;
        }
        sprites[sprites.length-1]=sprite;
    }

    /**
     * Only nulls the first slot holding this same reference; the array keeps its length until
     * clearDeleted trims trailing nulls, and sortSprite moves nulls to the end.
     */
    public void removeSprite(MyLayer sprite){ //删除指定的精灵
        int index=-1;
        for(int i=0;this.sprites!=null &&  i<this.sprites.length;i++)
	          if (this.sprites[i]==sprite){
	          	  index=i;
		          break;
	          }
        if (index<0) return;
        this.sprites[index]=null;
    }

    /**
     * Unlike the other two overloads, this clears every sprite with a matching id, of any
     * layerType.
     */
    public void removeSprite(int id){ //删除指定ID的精灵
        for(int i=0;this.sprites!=null &&  i<this.sprites.length;i++){
          if (this.sprites!=null &&  this.sprites[i]!=null &&  this.sprites[i].id==id){
              this.sprites[i]=null;
          }
        }
    }

    /**
     * Only the first sprite matching both layerType and id is cleared.
     */
    public void removeSprite(int layerType,int id){ //删除指定ID,指定类型的精灵
        int index=-1;
        for(int i=0;this.sprites!=null &&  i<this.sprites.length;i++)
	          if (this.sprites[i]!=null && this.sprites[i].layerType==layerType && this.sprites[i].id==id){
	          	  index=i;
		          break;
	          }
        if (index<0) return;
        this.sprites[index]=null;
    }

    /**
     * Finds the last non-null slot from the end and copies the array up to it; nulls between live
     * sprites stay. Example: [A, null, B, null, null] becomes [A, null, B]; an all-null array is
     * left as is.
     */
    public void clearDeleted(){
        //截掉数组末尾的空位
        if (sprites!=null) 
            for(int i=sprites.length-1;i>=0;i--)  
	            if (sprites[i]!=null){
            		if (i<sprites.length-1){
		                MyLayer[] tmp=new MyLayer[i+1];
            			System.arraycopy(sprites,0,tmp,0,tmp.length);
            			sprites=tmp;
            		}
            		break;
                }
    }
    
    /**
     * x,y is the screen point where the view's top-left corner is drawn. Sorting first matters:
     * the sprite loops below stop at the first null or at the first sprite lower than the current
     * scene row, which only works when sprites are ordered by yPosition with nulls last.
     */
    public void paint(Graphics g,int x,int y){
        sortSprite(); //排序
        // Shifts the origin so scene coordinates go straight to the paint calls; the matching
        // translate at the end undoes it and must stay paired with this one.
        g.translate(-viewX+x,-viewY+y);
        int i;
        //0-显示底层
    	if (onlyShowIds==null) //只有没设定的时候才显示
        for(i=0;floorLayer!=null && i<floorLayer.length;i++){
            // Floor rows are drawn first, under everything, and only when their building's box
            // (position plus the size offsets) overlaps the view.
            if (buildings[floorLayer[i][0]]==null) continue;
            short[] size=buildings[floorLayer[i][0]].getSize();//获取建筑的范围
            if (size==null) continue;
            if (Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,floorLayer[i][1]+size[0],floorLayer[i][2]+size[1],size[2],size[3])){
              		buildings[floorLayer[i][0]].paint(g,floorLayer[i][1],floorLayer[i][2]);
            }
        }
        
        // drawSpIndex marks the first sprite not yet handled, so each sprite is drawn at most once
        // across the following passes.
        int drawSpIndex=0; //显示index
        //没有动态花草阻挡的情况下(常用)
        if (spLayer==null){            
           // Without scene rows all sprites are drawn in sorted order; the loop ends at the first
           // null, which sorting has placed after every live sprite.
           for(i=0;sprites!=null &&  i<sprites.length;i++){//STTP1-物件(上部)显示
           	   if (onlyShowIds!=null && sprites[i]!=null && !Tools.intArrContain(onlyShowIds,sprites[i].id)) continue;
               if (sprites[i]==null) break;
               short[] size=sprites[i].getSize();
               if (size==null) continue;
               if (Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,sprites[i].xPosition+size[0],sprites[i].yPosition+size[1],size[2],size[3])){
               		sprites[i].paint(g);
               }
           }
        }
        else{
     	//--有动态花草，一些NPC夹在一些层之间，因此比较麻烦
          int firstY=spLayer[0][2];
          // This pass draws sprites at or above the first scene row's y. Example: scene rows at y
          // 100 and 200 and sprites at y 50, 150 and 250: only the one at 50 is drawn here, and
          // drawSpIndex becomes 1.
          for(i=0;sprites!=null && i<sprites.length;i++){
          	
            if (onlyShowIds!=null && sprites[i]!=null && !Tools.intArrContain(onlyShowIds,sprites[i].id)){
            	  drawSpIndex=i+1;//跳过
                continue;
            }

          	// A null means all live sprites are done, so drawSpIndex moves past the end to stop
          	// the later passes.
          	if (sprites[i]==null){ drawSpIndex=sprites.length; break;}
            short[] size=sprites[i].getSize();
            if (size==null) {drawSpIndex=i+1;continue; }
            if (sprites[i].yPosition>firstY) break;
            if ( Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,sprites[i].xPosition+size[0],sprites[i].yPosition+size[1],size[2],size[3])){
              		sprites[i].paint(g);
            }
            drawSpIndex=i+1;
          }
        }

        // Before each scene row i after the first, sprites with y in (row i-1's y, row i's y] are
        // drawn, then that row's building, so sprites appear in front of or behind plants by y. In
        // the example, row 1 draws the sprite at 150 and then its building, and the sprite at 250
        // stops the loop. Rows must ascend in y for these ranges to cover every sprite.
        for(i=0;spLayer!=null &&  i<spLayer.length;i++){//STTP2-中间层显示
        	//**先画一些精灵
        	if (i>0 && i<spLayer.length ){
        		for(int j=drawSpIndex;sprites!=null && j<sprites.length;j++){
	            
	            if (onlyShowIds!=null && sprites[j]!=null && !Tools.intArrContain(onlyShowIds,sprites[j].id)){
	            	  drawSpIndex=j+1;//跳过
	                continue;
	            }

	          	if (sprites[j]==null){ drawSpIndex=sprites.length; break;}
	            short[] size=sprites[j].getSize();
	            if (size==null) {drawSpIndex=j+1;continue; }
  	        	// Sprites at or above the previous row's y are passed over without moving
  	        	// drawSpIndex.
  	        	if (sprites[j].yPosition>spLayer[i-1][2]){
		              if (sprites[j].yPosition>spLayer[i][2]) break; //画出的Y中线大于层Y值时，停止画NPC
    	          	  if ( Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,sprites[j].xPosition+size[0],sprites[j].yPosition+size[1],size[2],size[3])){
        	      	    	sprites[j].paint(g);
		              }	            	
    	            drawSpIndex=j+1;
  	            }
                
        	}
        	
        	}
           //**画场景中的树花草
           if (onlyShowIds==null && buildings[spLayer[i][0]]!=null){
            // Scene buildings are skipped while onlyShowIds is set; a building without size only
            // skips its own row.
            short[] size=buildings[spLayer[i][0]].getSize();//获取建筑的范围
            if (size==null) continue;
            if ( Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,spLayer[i][1]+size[0],spLayer[i][2]+size[1],size[2],size[3])){
              buildings[spLayer[i][0]].paint(g,spLayer[i][1],spLayer[i][2]);
            }
           }
        }
    
        // Last pass draws sprites lower than the final scene row's y, such as the one at 250 in
        // the example.
        if (spLayer!=null){//画最底下的
        	int lastY=spLayer[spLayer.length-1][2];
          for(i=drawSpIndex;sprites!=null && i<sprites.length;i++){
            if (onlyShowIds!=null && sprites[i]!=null && !Tools.intArrContain(onlyShowIds,sprites[i].id)) continue;
          	if (sprites[i]==null) break;
            short[] size=sprites[i].getSize();
            if (size==null) continue;
            if (sprites[i].yPosition<=lastY) continue;
            if ( Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,sprites[i].xPosition+size[0],sprites[i].yPosition+size[1],size[2],size[3])){
              		sprites[i].paint(g);
            }
          }
        }
        
        //STTP3-顶层
        if (onlyShowIds==null) //只有没设定的时候
        for(i=0;ceilLayer!=null && i<ceilLayer.length;i++){
            // Ceil rows go on top of all sprites and are hidden as well while onlyShowIds is set.
            if (buildings[ceilLayer[i][0]]==null) continue;
            short[] size=buildings[ceilLayer[i][0]].getSize();//获取建筑的范围
            if (size==null) continue;
            if (Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,ceilLayer[i][1]+size[0],ceilLayer[i][2]+size[1],size[2],size[3])){
             		buildings[ceilLayer[i][0]].paint(g,ceilLayer[i][1],ceilLayer[i][2]);
            }
        }
         g.translate(viewX-x,viewY-y);
    }//end method paint

    /**
     * Advances every non-null building's animation; sprites are not touched here.
     */
    public void playAnimate(){
        for(int i=0;buildings!=null && i<buildings.length;i++)
            if (buildings[i]!=null) buildings[i].playAnimate();
    }

    /**
     * Outlines the blocks of scene-row buildings overlapping the view, then those of every
     * non-null sprite; floor and ceil rows are not included.
     */
    public void paintBlock(Graphics g){
        int i;
        for(i=0;spLayer!=null &&  i<spLayer.length;i++){
        	if (spLayer[i]==null || buildings[spLayer[i][0]]==null) continue;
            short[] size=buildings[spLayer[i][0]].getSize();//获取建筑的范围
            if (size==null) continue;
            if ( Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,spLayer[i][1]+size[0],spLayer[i][2]+size[1],size[2],size[3])){
              buildings[spLayer[i][0]].paintBlock(g,spLayer[i][1],spLayer[i][2]);
            }
        }
        for(i=0;sprites!=null && i<sprites.length;i++){
            if (sprites[i]!=null) sprites[i].paintBlock(g);
        }
    }

    public void setViewWindow(int windowX,int windowY,int windowW,int windowH)
     {
        // Each value is narrowed to short, so coordinates outside -32768..32767 wrap.
        viewX=(short)windowX;viewY=(short)windowY;
        viewWidth=(short)windowW;viewHeight=(short)windowH;
     }

    //对sprites进行排序 yPosition
    public void sortSprite(){
        // Shell sort by ascending yPosition, halving the gap from n/2 down to 1. A null slot
        // counts as y 32767, so nulls sink to the end. Example: y values [30, null, 10] with gap 1
        // become [10, 30, null].
        if (sprites==null) return;
        int n=sprites.length;
        MyLayer sortTmpObj=null;
        int gap=n/2;
        int pointer;
        short yPosition1,yPosition2;
        
        //希尔排序
        while(gap!=0)  
        {  
          for (int i=gap;i<n;i++)  
          {
              sortTmpObj=null;
  	          yPosition1=(short)32767;//将一个数记录在temp中  
              if (sprites[i]==null)  
                yPosition1=(short)32767;//将一个数记录在temp中  
              else{  
                 sortTmpObj=sprites[i];//将一个数记录在temp中  
                 yPosition1=sortTmpObj.yPosition;
              }
              
    		  pointer=i-gap;            //i前面的第step个数的序号  
    		  if (sprites[pointer]==null)  
    		     yPosition2=32767;
    		  else  
    		     yPosition2=sprites[pointer].yPosition;
    		     	  
              // The pointer range checks keep the shifting inside the array; strict < means a
              // sprite never moves past one of equal y in the same pass.
              while(yPosition1<yPosition2 && pointer>=0 && pointer<n)  
              {  
                 //把前面的数，后移  
                 sprites[pointer+gap]=sprites[pointer];  
                 //序号前移  
                 pointer=pointer-gap;  
  				 if (pointer<0 || pointer>=n) break;
  				 if (sprites[pointer]==null)  
  				     yPosition2=32767;  
                 else{  
                     yPosition2=sprites[pointer].yPosition;  
                 }  
  	          } //end while
            //上个统计对象存于上上个位置
            sprites[pointer+gap]=sortTmpObj;        
          } //end for  
          gap=gap/2; 
        } //end while 
    }
/////////////////////////////////////////////////////////////////////    
    
    //检查checkBox范围内是否有阻挡(checkBox:(x,y,w,h))
    //**方法1(精灵调起)：包括精灵+背景(include动态花草)
    
    public boolean checkBlock(short[] checkBox,MyLayer excludeSprite,int blockType){//利用checkBlock[精灵]或[精灵+背景]检测
    
        // Wraps the single sprite so the array overload's exclusion check is reused; a null
        // excludeSprite excludes nothing.
        return  checkBlock(checkBox,new MyLayer[]{excludeSprite},blockType);
    }
    
    /**
     * checkBox may hold several x,y,w,h boxes in a row; true is returned on the first overlap with
     * a block of type blockType. Scene-row buildings are tested against all boxes first, then
     * visible sprites other than those in excludeSprite, compared by reference. Floor and ceil
     * rows never block.
     */
    public boolean checkBlock(short[] checkBox,MyLayer[] excludeSprite,int blockType){//利用[精灵]或[精灵+背景]检测到阻挡------
        if (checkBox==null) return false;
        int i;
        for(i=0;spLayer!=null &&  i<spLayer.length;i++){
        	if (spLayer[i]==null || buildings[spLayer[i][0]]==null) continue;
            short[] size;
        	if (buildings[spLayer[i][0]]!=null) 
        	  size=buildings[spLayer[i][0]].getSize();//获取建筑的范围
            short[] blocks=buildings[spLayer[i][0]].getBlock(spLayer[i][1],spLayer[i][2],blockType);
            if (blocks!=null){//与blocks判断
          	    for(int j=0;j<checkBox.length;j+=4) //checkBox与blocks进行对比
                  for(int k=0;k<blocks.length;k+=4) {
                	  if (Tools.checkBoxInter(checkBox[j],checkBox[j+1],checkBox[j+2],checkBox[j+3],blocks[k],blocks[k+1],blocks[k+2],blocks[k+3]))
                        return true;
                  }
            }
        }

        for(i=0;sprites!=null && i<sprites.length;i++){
        	if (sprites[i]==null || !sprites[i].visible) continue;
        	boolean toCheck=true;
             for(int j=0;excludeSprite!=null && j<excludeSprite.length;j++)
                if (excludeSprite[j]==sprites[i]) {toCheck=false;break;}//不检测自己
             if (!toCheck) continue;
        	  
          
            short[] size=sprites[i].getSize();
            // Only the first box is used for this coarse size test; sprites passing it have their
            // blocks compared with every box.
            if (size==null || !Tools.checkBoxInter(checkBox[0],checkBox[1],checkBox[2],checkBox[3],
                                size[0]+sprites[i].xPosition,size[1]+sprites[i].yPosition,
                                size[2],size[3]))
		       continue;
            short[] blocks=sprites[i].getBlock(blockType);
            if (blocks==null) continue;
            
          	 for(int j=0;j<checkBox.length;j+=4) //checkBox与blocks进行对比
                for(int k=0;k<blocks.length;k+=4) { 
                   if (Tools.checkBoxInter(checkBox[j],checkBox[j+1],checkBox[j+2],checkBox[j+3],blocks[k],blocks[k+1],blocks[k+2],blocks[k+3]))
                     return true;
                }          
        }
         
        return false;
    }    

    /**
     * Gathers type-0 blocks of scene-row buildings whose box overlaps the view enlarged by expand
     * on each side, as a flat x,y,w,h array, or null when there are none.
     */
    public short[] getScreenBlock(int sceneWidth,int sceneHeight,int expand){ //获取屏中块 expand:需要超出屏边多少像素
        short[] returnValue=null;
        //[1]-求检测点
        short left=(short)((viewX-expand)>0?(viewX-expand):0);
        short top=(short)((viewY-expand)>0?(viewY-expand):0);
        // Left and top clamp at 0; right and bottom fall back to the unexpanded edge when
        // expansion would pass the scene size. Example: viewX 100, viewWidth 240, expand 32 and
        // sceneWidth 300 give left 68 and right 340 (372 is over 300), so w is 272.
        short right=(short)((viewX+viewWidth+expand>sceneWidth)?viewX+viewWidth:(viewX+viewWidth+expand));
        short bottom=(short)((viewY+viewHeight+expand>sceneHeight)?viewY+viewHeight:(viewY+viewHeight+expand));
        short w=(short)(right-left);
        short h=(short)(bottom-top);
        short[] size,blocks;
        for(int i=0;spLayer!=null && i<spLayer.length;i++)
        {
            if (spLayer[i]==null) continue;
            if (buildings[spLayer[i][0]]!=null)
                 size=buildings[spLayer[i][0]].getSize();//获取建筑的范围
            else size=null;
            if (size==null) continue;
            
            if ( Tools.checkBoxInter(left,top,w,h,size[0]+spLayer[i][1],size[1]+spLayer[i][2],size[2],size[3]))
            {
                blocks=buildings[spLayer[i][0]].getBlock(spLayer[i][1],spLayer[i][2],0);
                if (blocks==null) continue;
                for(int k=0;k<blocks.length;k+=4){
                  // The result grows by four for each block, copying what is already gathered.
                  if (returnValue==null) returnValue=new short[4];
                  else{
                     short[] tmp=new short[returnValue.length+4];
                     System.arraycopy(returnValue,0,tmp,0,returnValue.length);
                     returnValue=tmp;                
                  }
                  returnValue[returnValue.length-4]=blocks[k];
                  returnValue[returnValue.length-3]=blocks[k+1];
                  returnValue[returnValue.length-2]=blocks[k+2];
                  returnValue[returnValue.length-1]=blocks[k+3];
                }
                
            }
        }    
        return returnValue;
    }

    /**
     * Same collection as getScreenBlock, tested against each x,y,w,h box in area; null when nothing matches.
     */
    public short[] getAreaBlock(short[] area){ 
    	short[] returnValue=null;
        short[] size,blocks;
        // A building overlapping several area boxes adds its blocks once for each such box, so the
        // result may repeat entries.
        for(int j=0;area!=null && j<area.length;j+=4)
           for(int i=0;spLayer!=null && i<spLayer.length;i++)
           {
               if (spLayer[i]==null) continue;
               if (buildings[spLayer[i][0]]!=null)
                       size=buildings[spLayer[i][0]].getSize();//获取建筑的范围
               else size=null;
               if (size==null) continue;
               
               if ( Tools.checkBoxInter(area[j],area[j+1],area[j+2],area[j+3],size[0]+spLayer[i][1],size[1]+spLayer[i][2],size[2],size[3]))
               {
                blocks=buildings[spLayer[i][0]].getBlock(spLayer[i][1],spLayer[i][2],0);
                if (blocks==null) continue;
               
                for(int k=0;k<blocks.length;k+=4){
                  if (returnValue==null) returnValue=new short[4];
                  else{
                     short[] tmp=new short[returnValue.length+4];
                     System.arraycopy(returnValue,0,tmp,0,returnValue.length);
                     returnValue=tmp;                
                  }
                  returnValue[returnValue.length-4]=blocks[k];
                  returnValue[returnValue.length-3]=blocks[k+1];
                  returnValue[returnValue.length-2]=blocks[k+2];
                  returnValue[returnValue.length-1]=blocks[k+3];
                }
                
               }
           }
        return returnValue;
    }    
    
    /**
     * There is no early exit, so with duplicate ids the last match in array order is returned.
     */
    public MyLayer getSprite(int id){
    	MyLayer returnValue=null;
        for(int i=0;sprites!=null &&  i<sprites.length;i++)
	          if (sprites[i]!=null && sprites[i].id==id){
	          	returnValue=sprites[i];
	          }
        return returnValue;
    }

    public MyLayer getSprite(int layerType,int id){
    	MyLayer returnValue=null;
        for(int i=0;sprites!=null &&  i<sprites.length;i++)
	          if (sprites[i]!=null && sprites[i].layerType==layerType && sprites[i].id==id){
	          	returnValue=sprites[i];
	          }
        return returnValue;
    }

    
    /**
     * True if any sprite matching layerType and spriteId has a size box overlapping the current
     * view.
     */
    public boolean SpriteInScreen(int layerType,int spriteId){
    	boolean returnValue=false;
        for(int i=0;sprites!=null &&  i<sprites.length;i++){
	          if (sprites[i]!=null && sprites[i].layerType==layerType && sprites[i].id==spriteId){
	          	if (sprites[i].getSize()!=null && Tools.checkBoxInter(viewX,viewY,viewWidth,viewHeight,sprites[i].getSize()[0]+sprites[i].xPosition,
	          	                     sprites[i].getSize()[1]+sprites[i].yPosition,
	          	                     sprites[i].getSize()[2],sprites[i].getSize()[3])){ 
	          		returnValue=true;
	          	}
	          }
        }

        return returnValue;
    }

    
}
