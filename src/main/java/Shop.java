/*
 * Runs a shop screen that buys or sells items, stuff and equipment for the team's money. init
 * loads the shop table from a resource file, builds shopStore rows for the current tradeType and
 * shopNum, and fills the ScrollPan list from those rows. paint draws the list, the selected
 * entry's price and description, and keyPressed drives a two-state flow: choose a row, then pick a
 * quantity. buy and sell apply a confirmed trade to GameData using tradeIndex and tradeCount, and
 * sell rebuilds the list afterwards. The shop tables are static and shared by every instance,
 * while images and the list pane are cached on each instance.
 */
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Shop {
    /**
     * Shop id matched against the first header value of each row in allItemShopData or
     * allEquipShopData; values of zero or below never match, so the buy list stays unset.
     */
    public byte shopNum;
    // each row: number, price, count[, source type (1 item, 2 stuff) or equip id]
    public int[][] shopStore;

    /**
     * One of the TRADE_ constants; it must be set before init, because initShopData, initTradePan,
     * drawTrade and the key logic all branch on it.
     */
    byte tradeType;
    /**
     * Quantity being traded, kept at 1 or more by the key logic and reset to 1 after each
     * completed trade or on leaving the quantity state.
     */
    public short tradeCount = 1;
    /**
     * Row of shopStore that is selected, copied from tradePans.selectedIndex after each move so
     * that prices and notes read the same row the list highlights.
     */
    short tradeIndex = 0;
    /**
     * Either TRADESTATE_CHOOSING, where keys move the selection, or TRADESTATE_NUM, where left and
     * right keys change tradeCount.
     */
    byte tradeState;

    /**
     * Created once and then cleared and refilled by initTradePan whenever the stock changes.
     */
    ScrollPan tradePans;

    static final byte TRADE_BUYITEM = 1;
    static final byte TRADE_SELLITEM = 2;
    static final byte TRADE_BUYEQUIP = 3;
    static final byte TRADE_SELLEQUIP = 4;

    static final byte TRADESTATE_CHOOSING = 0;
    static final byte TRADESTATE_NUM = 1;

    /**
     * Loaded once from the shop file; each row holds [0] a header array whose first value is the
     * shop number and [1] the goods numbers that shop offers.
     */
    static short[][][] allItemShopData;
    /**
     * Same layout as allItemShopData, for the equip section of the shop file.
     */
    static short[][][] allEquipShopData;
    String title;

    Image rArrow;
    Image money;
    Image whiteNumber;
    /**
     * Width of one digit cell; init replaces the default with the image width divided by 12, so
     * the strip must hold 12 equal cells.
     */
    int numberW = 6;
    int numberH = 7;
    Image shuzi1;
    /**
     * Cell width for the shuzi1 digits, which init takes as one tenth of the image width.
     */
    int shuzi1W;
    int shuzi1H;

    int fontCor = 255;
    /**
     * Height of the top list panel, recomputed on every draw from the screen height.
     */
    int bg1H = 200;
    /**
     * Height of the bottom note panel; paint overwrites this start value with FONT_ROW_SPACE * 2 +
     * 10 before each draw.
     */
    int bg3H = Tools.FONT_ROW_SPACE * 2 + 7 + 4 + 4;

    /**
     * tradeType and shopNum must already be set; the data is built before the pane because
     * initTradePan reads shopStore.
     */
    public void init(){

        // Clears the shared image cache before any image is fetched; the images below are reloaded
        // only when this instance does not hold them yet.
        Tools.imgHashtable.clear();
        // Builds shopStore for the current tradeType and shopNum.
        initShopData();

        // Each image is loaded only on the first init, so a Shop reused for another trade keeps
        // its images and cell sizes.
        if(whiteNumber == null){
            whiteNumber = Pool.getImageFromPool("/gf/white_num.gf", 1);
            numberW = whiteNumber.getWidth() / 12;
            numberH = whiteNumber.getHeight();
        }

        if(rArrow==null){
            rArrow = Pool.getImageFromPool("/sys/jiantou02.gf",1);
        }

        if(money == null){
            money = Pool.getImageFromPool("/sys/wenzi04.gf",1);
        }

        if(shuzi1 == null){
            shuzi1 = Pool.getImageFromPool("/sys/shuzi01.gf",1);
            shuzi1W = shuzi1.getWidth() / 10;
            shuzi1H = shuzi1.getHeight();
        }

        // Starts the selection at the first row; initTradePan also sets the pane's selectedIndex
        // to 0 when it has rows, so both agree.
        tradeIndex = 0;

        initTradePan();
    }

    /**
     * The parameter hides the shopNum field. The loops do not stop at a match, so if two rows
     * share a shop number the last one wins. The result is -1 for any sell trade type, for a
     * number of zero or below, or when the table is not loaded.
     */
    public short getShopNumberIndex(int shopNum){
        short index = -1;
        int i;
        if(tradeType == TRADE_BUYITEM ){
            // The shopNum > 0 test sits in the loop condition, so a number of zero or below skips
            // the scan and leaves index at -1.
            for(i=0; shopNum>0 && allItemShopData!=null
                    && i<allItemShopData.length; i++){
                if(allItemShopData[i][0][0] == shopNum){
                    index = (short)i;
                }
            }
        }else if(tradeType == TRADE_BUYEQUIP ){
            for(i=0; shopNum>0 && allEquipShopData!=null
                    && i<allEquipShopData.length; i++){
                if(allEquipShopData[i][0][0] == shopNum){
                    index = (short)i;
                }
            }
        }
        // Cast to short, so a table with more than 32767 rows would wrap.
        return index;
    }

    /**
     * Fills shopStore for the current tradeType. Buy rows have three columns: number, price,
     * count. Sell rows add a fourth column: 1 for an item or 2 for stuff, or the equipment's id.
     * Both sell branches reset shopStore to null first, so an empty bag leaves it null. The buy
     * branches leave it unchanged when the shop number is not found.
     */
    public void initShopData(){
        int i,j;
        short itemNumberIndex, shopNumIndex;
        short equipNumberIndex;
        if(tradeType == TRADE_BUYITEM ){
            GameData.readItemData();
            readShopData();
            // The item tables are read before the lookup because the price and index lookups below
            // depend on them.
            shopNumIndex = getShopNumberIndex(shopNum);
            if(shopNumIndex>=0){
                short[] tmp = allItemShopData[shopNumIndex][1];
                if(tmp != null){
                    // Rows whose item number is not found in GameData stay all zero: number 0,
                    // price 0, count 0.
                    shopStore = new int[tmp.length][3];
                    for(i=0; i< tmp.length; i++){
                        itemNumberIndex = GameData.getItemNumberIndex(tmp[i]);
                        if(itemNumberIndex >= 0){
                            shopStore[i][0] = tmp[i];
                            shopStore[i][1] = GameData.itemBuyPrice[itemNumberIndex];
                            //设置战斗中的商店售价
                            if(SceneCanvas.self.game.battle!=null){
                                // Adds 20 percent with integer division, for example 50 becomes 50
                                // + 50 * 20 / 100 = 60, and 7 becomes 7 + 1 = 8.
                                shopStore[i][1] += shopStore[i][1] * 20 / 100;
                            }
                            // Buy rows use a count of 1 as a placeholder; the quantity limit for
                            // buying comes from the money check in logicOfTrade instead.
                            shopStore[i][2] = 1;
                        }
                    }
                }
                tmp = null;
            }

        }else if(tradeType == TRADE_BUYEQUIP ){
            Equip.readEquipData();
            readShopData();

            shopNumIndex = getShopNumberIndex(shopNum);
            if(shopNumIndex>=0){
                short[] tmp = allEquipShopData[shopNumIndex][1];
                if(tmp != null){
                    // Same row layout as the item branch; equipment prices get no battle markup.
                    shopStore = new int[tmp.length][3];
                    for(i=0; i< tmp.length; i++){
                        equipNumberIndex = Equip.getEquipNumberIndex(tmp[i]);
                        if(equipNumberIndex >= 0){
                            shopStore[i][0] = tmp[i];
                            shopStore[i][1] = Equip.equipBuyPrice[equipNumberIndex];
                            shopStore[i][2] = 1;
                        }
                    }
                }
                tmp = null;
            }

        }else if(tradeType == TRADE_SELLITEM ){

            GameData.readItemData();
            // Cleared so that a bag with nothing to sell leaves shopStore null, which blocks
            // entering the quantity state.
            shopStore = null;
            Vector vc = new Vector();
            short count;
            if(GameData.teamItems != null){

                short num;
                short price;
                for(i=0; i<GameData.teamItems.length; i++){
                    num = GameData.teamItems[i][0];
                    itemNumberIndex = GameData.getItemNumberIndex(num);
                    if(itemNumberIndex >= 0){
                        price = GameData.itemSellPrice[itemNumberIndex];
                        // Items with a sell price of zero or below are left out of the sell list
                        // entirely.
                        if(price > 0){
                            // Raises the price by half with integer division, for example 25
                            // becomes 25 + 12 = 37.
                            if(SmsPan.addSellPrice){
                                price += price/2;
                            }
                            count = GameData.teamItems[i][1];
                            // Column 3 set to 1 marks the row as an item, for initTradePan,
                            // drawTrade and sell.
                            vc.addElement(new int[]{num, price, count,1});
                        }
                    }
                }

            }

            for(i=0; GameData.stuff!=null && i<GameData.stuff.length; i++){
                for(j=0; GameData.stuff[i]!=null && j<GameData.stuff[i].length; j++){
                    short num = GameData.stuff[i][j][0];
                    int pinzhi;

                    // A stuff number packs a table index in its tens and higher digits and a
                    // quality digit in its ones place, so number 123 reads price slot 12 with
                    // quality 3.
                    short price = GameData.stuffSellPrice[GameData.stuff[i][j][0] / 10];
                    if(SmsPan.addSellPrice){
                        price += price/2;
                    }

                    // The quality is applied after the addSellPrice raise. Example: base 40
                    // becomes 60, then quality 3 makes it 90; with quality 1 the same 60 becomes
                    // 30. Quality 2 is unchanged. Stuff rows are kept even when the price ends at
                    // zero.
                    pinzhi = (byte)(GameData.stuff[i][j][0] % 10);
                    if(pinzhi==1){
                        price /=2;
                    }else if(pinzhi==3) {
                        price += price/2;
                    }
                    count = GameData.stuff[i][j][1];
                    // Column 3 set to 2 marks the row as stuff; the count comes from the bag
                    // entry.
                    vc.addElement(new int[]{num, price, count,2});
                }
            }

            // The Vector holds int arrays of length 4, and copyInto puts those same arrays into
            // shopStore.
            if(vc.size()>0){
                shopStore = new int[vc.size()][4];
                vc.copyInto(shopStore);
            }

        }else if(tradeType == TRADE_SELLEQUIP ){

            Equip.readEquipData();
            shopStore = null;
            Vector vc = new Vector();
            short count;
             // Walks every bag slot row and every piece in it, so each piece of equipment becomes
             // its own list row.
             for(i=0; GameData.realEquipInBag!=null && i<GameData.realEquipInBag.length; i++){
                 for(j=0; GameData.realEquipInBag[i]!=null && j<GameData.realEquipInBag[i].length; j++){
                    equipNumberIndex = Equip.getEquipNumberIndex(GameData.realEquipInBag[i][j].number);
                    if(equipNumberIndex >= 0){
                        short price = Equip.equipSellPrice[equipNumberIndex];
                        // For equipment the rank is applied before the addSellPrice raise, the
                        // reverse of the stuff branch. Example: base 40 at rank 1 becomes 20, then
                        // 30 after the raise.
                        byte pinzhi = GameData.realEquipInBag[i][j].rank;
                        if(pinzhi==1){
                            price /=2;
                        }else if(pinzhi==3) {
                            price += price/2;
                        }
                        if(SmsPan.addSellPrice){
                            price += price/2;
                        }
                        // Each piece is unique, so its count is 1 and the quantity can never rise
                        // above one when selling.
                        count = 1;
                        // Column 3 holds the equipment's id instead of a source type; sell and
                        // initTradePan use it to find the exact piece.
                        vc.addElement(new int[]{GameData.realEquipInBag[i][j].number, price, count,GameData.realEquipInBag[i][j].id});
                    }
                 }
             }
             if(vc.size()>0){
                 shopStore = new int[vc.size()][4];
                 vc.copyInto(shopStore);
             }
        }

    }

    /**
     * Parses the shop file only while at least one table is still null; when either is missing,
     * both sections are parsed again.
     */
    public void readShopData(){

        if(allItemShopData == null || allEquipShopData == null) {

            String content = Tools.readUTFFile("/bin/shop.bin");

            // Reads the lines between "item:" and "end", split on tabs. Field 0 is a comma list
            // with the shop number first, and field 1 is a comma list of goods numbers.
            String[][] itemData = Tools.getStrLineArrEx2(content, "item:", "end", null, "\t");
            int i;
            if (itemData != null) {
                allItemShopData = new short[itemData.length][2][];
                for (i = 0; i < itemData.length; i++) {
                    allItemShopData[i] = new short[2][];
                    // The new short[2][] allocated just above replaces the row that was already
                    // created by the outer allocation.
                    allItemShopData[i][0] = Tools.splitStrToShortArr(itemData[i][0], ",");
                    allItemShopData[i][1] = Tools.splitStrToShortArr(itemData[i][1], ",");
                }
            }

            String[][] equipData = Tools.getStrLineArrEx2(content, "equip:", "end", null, "\t");
            if(equipData != null) {
                allEquipShopData = new short[equipData.length][2][];
                for (i = 0; i < equipData.length; i++) {
                    allEquipShopData[i] = new short[2][];
                    allEquipShopData[i][0] = Tools.splitStrToShortArr(equipData[i][0], ",");
                    allEquipShopData[i][1] = Tools.splitStrToShortArr(equipData[i][1], ",");
                }
            }
        }
    }

    /**
     * Rebuilds the list pane from shopStore, so it must run after initShopData. Any exception is
     * printed and stops the fill, leaving the rows added so far.
     */
    public void initTradePan(){

        try{
            // The pane's showtype is read from Config only when the pane is first created.
            if(tradePans == null){
                tradePans = new ScrollPan();
                tradePans.showtype = Config.pansShowType;
            }else{
                tradePans.clearItem();
            }

            // Selling items uses pane type 1; every other trade uses type 0.
            if(tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP){
                tradePans.type = 0;
            }else if(tradeType == TRADE_SELLITEM) {
                tradePans.type = 1;
            }

            // These icon values are kept across loop passes, so a row that sets none, such as when
            // showtype is 1 or less, reuses the previous row's values or null.
            Image icon = null;
            int clipw = 0;
            int cliph = 0;
            int clipIndex = 0;

            int i;
            short itemNumberIndex;

            for(i=0; shopStore!=null && i<shopStore.length; i++){
                if(tradeType == TRADE_BUYITEM){
                    itemNumberIndex = GameData.getItemNumberIndex(shopStore[i][0]);
                    if(itemNumberIndex >= 0){
                        if(tradePans.showtype > 1){
                            // Icon sheet and frame numbers in the data start at 1, hence the minus
                            // one when indexing the icon arrays.
                            icon = Equip.iconPic[GameData.itemIcon[itemNumberIndex][0]-1];
                            clipw = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0]-1][0];
                            cliph = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0]-1][1];
                            clipIndex = GameData.itemIcon[itemNumberIndex][1]-1;
                        }
                        tradePans.addItem(GameData.itemLib[itemNumberIndex],icon, clipw, cliph, clipIndex, shopStore[i][0], shopStore[i][2], 0x373737);
                    }
                }else if(tradeType == TRADE_SELLITEM){
                    itemNumberIndex = -1;
                    // Only item rows get a table lookup; stuff rows are indexed directly by number
                    // / 10.
                    if(shopStore[i][3]==1){
                        itemNumberIndex = GameData.getItemNumberIndex(shopStore[i][0]);
                    }

                    if(tradePans.showtype > 1){
                        if(shopStore[i][3]==1){
                            if(itemNumberIndex >= 0){
                                icon = Equip.iconPic[GameData.itemIcon[itemNumberIndex][0]-1];
                                clipw = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0]-1][0];
                                cliph = Equip.iconWH[GameData.itemIcon[itemNumberIndex][0]-1][1];
                                clipIndex = GameData.itemIcon[itemNumberIndex][1]-1;
                            }
                        }else if(shopStore[i][3]==2){
                            icon = Equip.iconPic[GameData.stuffIcon[shopStore[i][0] / 10][0]-1];
                            clipw = Equip.iconWH[GameData.stuffIcon[shopStore[i][0] / 10][0]-1][0];
                            cliph = Equip.iconWH[GameData.stuffIcon[shopStore[i][0] / 10][0]-1][1];
                            clipIndex = GameData.stuffIcon[shopStore[i][0] / 10][1]-1;
                        }
                    }

                    String pinzhistr = "";
                    byte pinzhi = 0;
                    // Quality is the ones digit of the stuff number, and each value from 1 to 3
                    // adds a matching label to the name.
                    if(shopStore[i][3]==2){
                        pinzhi = (byte)(shopStore[i][0] % 10);
                        if(pinzhi == 1){
                            pinzhistr = "(劣质)";
                        }else if(pinzhi == 2){
                            pinzhistr = "(普通)";
                        }else if(pinzhi == 3 ){
                            pinzhistr = "(优质)";
                        }
                    }

                    if(shopStore[i][3]==1){
                        if(itemNumberIndex >= 0){
                            tradePans.addItem(GameData.itemLib[itemNumberIndex],icon, clipw, cliph, clipIndex, shopStore[i][0], shopStore[i][2], 0x373737);
                        }
                    }else if(shopStore[i][3]==2){
                        // The stuff name color comes from wordsColor, indexed by quality minus
                        // one.
                        tradePans.addItem(GameData.stuffLib[shopStore[i][0] / 10] + pinzhistr,icon, clipw, cliph, clipIndex, shopStore[i][0], shopStore[i][2], Equip.wordsColor[pinzhi - 1]);
                    }

                }else if(tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP){
                     itemNumberIndex = Equip.getEquipNumberIndex(shopStore[i][0]);
                    if(itemNumberIndex >= 0){
                        if(tradePans.showtype > 1){
                            icon = Equip.iconPic[Equip.equipIcon[itemNumberIndex][0]-1];
                            clipw = Equip.iconWH[Equip.equipIcon[itemNumberIndex][0]-1][0];
                            cliph = Equip.iconWH[Equip.equipIcon[itemNumberIndex][0]-1][1];
                            clipIndex = Equip.equipIcon[itemNumberIndex][1]-1;
                        }
                        // Equipment for sale is drawn in the neutral color, while owned pieces
                        // take the color for their rank, found by looking up the piece id stored
                        // in column 3.
                        int color = 0x373737;
                        if(tradeType == TRADE_SELLEQUIP){
                            Equip eq = GameData.getEquip(shopStore[i][3]);
                            color = Equip.wordsColor[eq.rank - 1];
                        }
                        tradePans.addItem(Equip.equipLib[itemNumberIndex],icon, clipw, cliph, clipIndex, shopStore[i][0], shopStore[i][2], color);
                    }
                }
            }

            // Selects the first entry whenever the rebuilt list is not empty.
            if(tradePans.getSize()>0){
                tradePans.selectedIndex = 0;
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * While the money purchase screen is open, it is drawn instead of the shop.
     */
    public void paint(Graphics g){
        if(SceneCanvas.self.game.isbuyMoney){
            if(SceneCanvas.self.game.buymoney!=null){
                SceneCanvas.self.game.buymoney.paint(g);
            }
        }else{
            // Fixes the note panel height at two text rows plus 10 pixels before drawTrade
            // computes the other panels.
            bg3H = Tools.FONT_ROW_SPACE * 2 + 5 + 5;
            drawTrade(g, 10, 8);
        }
    }

    /**
     * Lays the screen out in three bands: the list on top, a price row in the middle, and a
     * scrolling note at the bottom, with 14-pixel frame strips between them. Exceptions are
     * printed and end the frame early.
     */
    private void drawTrade(Graphics g, int basex, int basey){
        try{
            int bg2H = Tools.FONT_ROW_SPACE * 2 + 5 * 2;
            // The list band gets whatever height remains. Example: height 320 with FONT_ROW_SPACE
            // 16 gives bg2H 42, bg3H 42 and bg1H 320 - 42 - 42 - 14 = 222.
            bg1H = SceneCanvas.self.height - bg2H - bg3H - 14;

            SystemPan.drawBG1(g,0,0, SceneCanvas.self.width, bg1H);
            SystemPan.drawBG2(g,0,bg1H + 14, SceneCanvas.self.width, bg2H);
            SystemPan.drawBG3(g,0,SceneCanvas.self.height - bg3H, SceneCanvas.self.width, bg3H);

            SystemPan.drawFrame1(g,0,0, SceneCanvas.self.width, SceneCanvas.self.height);
            SystemPan.drawFrame2(g,0,bg1H, SceneCanvas.self.width, 14);
            SystemPan.drawFrame3(g,0,SceneCanvas.self.height - bg3H - 7, SceneCanvas.self.width, 14);

            if(!SceneCanvas.self.showMeg){
                MyTools.drawOkReturn(g,MyTools.OK_and_RETURN,3, SceneCanvas.self.height-3, SceneCanvas.self.width-3, SceneCanvas.self.height-3);
            }

            int top = basey;
            tradePans.setPosotion(basex, top);

            int columnW = MyTools.FONT_W * 6;

            int panW = SceneCanvas.self.width - basex * 2;
            int panH = bg1H - top * 2;

            // Columns are as many six-character cells as fit in the pane width minus its frame
            // margins and scroll bar. The column spacing then spreads the leftover width evenly
            // across those columns.
            tradePans.setColumns((panW - (tradePans.spaceToFrame * 2 + ScrollPan.scrollBarW)) / columnW);
            tradePans.setColumnSpace((panW - (tradePans.spaceToFrame * 2 + ScrollPan.scrollBarW))/tradePans.columns);

            // Rows are the pane height minus the margins, plus rowSpaceOff, divided by rowSpace,
            // using integer division.
            tradePans.setRows((panH - tradePans.spaceToFrame * 2 + ScrollPan.rowSpaceOff) / tradePans.rowSpace);

            // The pane is resized to exactly fit the computed grid, so it can be slightly narrower
            // or shorter than the space available.
            tradePans.setSize(tradePans.columnSpace * tradePans.columns + tradePans.spaceToFrame * 2
                    + ScrollPan.scrollBarW,
                    tradePans.rowSpace * tradePans.rows + tradePans.spaceToFrame * 2);

            tradePans.paint(g);


            if(money != null){
                // The bottom of the money line sits 10 pixels into the 14-pixel strip below the
                // list, starting at the screen's horizontal center.
                int y2 = bg1H + 14 - 4;
                g.drawImage(money, SceneCanvas.self.width / 2,y2,Graphics.LEFT|Graphics.BOTTOM);
                Tools.drawNumberImage(g, GameData.money, SceneCanvas.self.width / 2 + money.getWidth() + 5, y2,
                        whiteNumber, numberW, numberH,Graphics.LEFT|Graphics.BOTTOM );
            }

            int priceY = bg1H + 14;

            // Centers one text row inside the middle band after the 7-pixel offset; when the band
            // is too small, the row starts at the band's top.
            int offy = (bg2H - 7-Tools.FONT_ROW_SPACE) / 2;
            if(offy>0){
                priceY+=offy;
            }
            g.setColor(0x373737);
            // The bounds check guards tradeIndex against a list that has shrunk.
            if(shopStore != null && tradeIndex < shopStore.length){
                short itemNumberIndex;
                if(tradeType == TRADE_BUYITEM){
                    itemNumberIndex = GameData.getItemNumberIndex(shopStore[tradeIndex][0]);
                    if(itemNumberIndex >= 0){
                        g.drawString(GameData.itemLib[itemNumberIndex], basex, priceY, Graphics.LEFT | Graphics.TOP);
                    }
                }else if(tradeType == TRADE_SELLITEM){
                    if(shopStore[tradeIndex][3]==1){
                        itemNumberIndex = GameData.getItemNumberIndex(shopStore[tradeIndex][0]);
                        if(itemNumberIndex >= 0){
                            g.drawString(GameData.itemLib[itemNumberIndex], basex, priceY, Graphics.LEFT | Graphics.TOP);
                        }
                    }else if(shopStore[tradeIndex][3]==2){
                        g.drawString(GameData.stuffLib[shopStore[tradeIndex][0] / 10], basex, priceY, Graphics.LEFT | Graphics.TOP);
                    }

                }else if(tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP){
                    itemNumberIndex = Equip.getEquipNumberIndex(shopStore[tradeIndex][0]);
                    if(itemNumberIndex >= 0){
                        g.drawString(Equip.equipLib[itemNumberIndex], basex, priceY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            if(shuzi1!=null){
                // The width of the quantity digits places the mirrored left arrow just left of the
                // right-aligned number.
                int shuliangW = MyTools.getNumberLength(tradeCount) * shuzi1W;

                if(tradeState == TRADESTATE_NUM){
                    int off_y = 0;

                    // Both arrows are shifted outward by SceneCanvas.self.shock. The left one is
                    // the same image mirrored.
                    MyTools.drawRegion(g,rArrow,0, 0, rArrow.getWidth(), rArrow.getHeight(),
                            Sprite.TRANS_MIRROR,SceneCanvas.self.width / 2 - shuliangW - 5 - SceneCanvas.self.shock,priceY, Graphics.RIGHT|Graphics.TOP);

                    Tools.drawNumberImage(g,tradeCount, SceneCanvas.self.width / 2, priceY + off_y,
                            shuzi1, shuzi1W, shuzi1H, Graphics.RIGHT|Graphics.TOP);

                    g.drawImage(rArrow, SceneCanvas.self.width / 2 + 5 + SceneCanvas.self.shock, priceY,Graphics.LEFT|Graphics.TOP);
                }
            }

            // In the quantity state the total is shown instead of the unit price; for example a
            // unit price of 30 with tradeCount 4 shows 120.
            if(shopStore != null && tradeIndex < shopStore.length){
                if(tradeState == TRADESTATE_NUM){
                    Tools.drawNumberImage(g, shopStore[tradeIndex][1] * tradeCount,
                            SceneCanvas.self.width-basex, priceY + 3, whiteNumber, numberW, numberH,
                            Graphics.RIGHT|Graphics.TOP);
                }else{
                    Tools.drawNumberImage(g, shopStore[tradeIndex][1],
                            SceneCanvas.self.width-basex, priceY + 3, whiteNumber, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
                }
            }

            StringBuffer noteStrBuf = new StringBuffer();
            if(shopStore != null && tradeIndex < shopStore.length
                    && (tradeState==TRADESTATE_CHOOSING || tradeState==TRADESTATE_NUM)){

                short itemNumberIndex;
                int count;
                if(tradeType == TRADE_BUYITEM){
                    itemNumberIndex = GameData.getItemNumberIndex(shopStore[tradeIndex][0]);
                    if(itemNumberIndex >= 0){
                        // A price of zero or below adds a suffix to the description.
                        if(shopStore[tradeIndex][1] > 0){
                            noteStrBuf.append(GameData.itemNote[itemNumberIndex]);
                        }else{
                            noteStrBuf.append(GameData.itemNote[itemNumberIndex] + "(非卖品)");
                        }
                        // Buy notes append how many of this number the bag already holds.
                        count = GameData.getItemCount(shopStore[tradeIndex][0]);
                        noteStrBuf.append("（当前包裹中有 "+count+" 个）");
                    }
                }else if(tradeType == TRADE_SELLITEM){
                    if(shopStore[tradeIndex][3]==1){
                        itemNumberIndex = GameData.getItemNumberIndex(shopStore[tradeIndex][0]);
                        if(itemNumberIndex >= 0){
                            if(shopStore[tradeIndex][1] > 0){
                                noteStrBuf.append(GameData.itemNote[itemNumberIndex]);
                            }else{
                                noteStrBuf.append(GameData.itemNote[itemNumberIndex] + "(非卖品)");
                            }
                        }
                    }else if(shopStore[tradeIndex][3]==2){
                        byte pinzhi = (byte)(shopStore[tradeIndex][0] % 10);
                        int i = Equip.wordsColor[pinzhi - 1];
                        noteStrBuf.append(GameData.stuffNote[shopStore[tradeIndex][0] / 10]);
                    }

                }else if(tradeType == TRADE_BUYEQUIP){
                    itemNumberIndex = Equip.getEquipNumberIndex(shopStore[tradeIndex][0]);
                    if(itemNumberIndex >= 0){
                        noteStrBuf.append(Equip.equipNote[itemNumberIndex]);
                        count = GameData.getEquipCount(shopStore[tradeIndex][0]);
                        noteStrBuf.append("（当前包裹中有 "+count+" 个）");
                    }
                }else if(tradeType == TRADE_SELLEQUIP){
                    Equip eq = GameData.getEquip(shopStore[tradeIndex][3]);
                    int i = Equip.wordsColor[eq.rank - 1];
                    noteStrBuf.append(eq.getEquipInfo());
                }
            }
            // Drawn even when the note is empty, so the bottom panel is always painted.
            SystemPan.drawScrollNote(g,noteStrBuf.toString(), SceneCanvas.self.height - bg3H);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keys go to the money purchase screen while it is open, otherwise to the shop logic.
     * Exceptions are printed, not rethrown.
     */
    public void keyPressed(int gameAction){
        try{
            if(SceneCanvas.self.game.isbuyMoney){
                if(SceneCanvas.self.game.buymoney!=null){
                    SceneCanvas.self.game.buymoney.keyPressed(gameAction);
                }
            }else{
                logicOfTrade(gameAction);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * In the choosing state, keys move the pane selection, confirm, or leave. In the quantity
     * state, they change tradeCount or raise a confirmation message.
     */
    public void logicOfTrade(int gameAction){

        // Called before any state handling, on every key.
        MyTools.updataOffSet();
        if(tradeState == TRADESTATE_CHOOSING){
            // Confirming needs a non-null shopStore, so an empty sell list cannot enter the
            // quantity state.
            if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
                if(shopStore != null){
                    tradeState = TRADESTATE_NUM;
                }
            }else if (gameAction == Key.RIGHT_SOFT) {
                // In battle, leaving returns to the battle command menu after refreshing its
                // usable items. Elsewhere, close drops the shop and the event script moves on.
                if(SceneCanvas.self.game.gameState == Game.GAME_BATTLE ) {
                    if (SceneCanvas.self.game.battle != null) {
                        SceneCanvas.self.game.battle.updateCanUsedItems();
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
                    }
                }else{
                    if(close()){
                        SceneCanvas.self.game.eventManager.nextScript(0);
                    }
                }
            }else if (gameAction == 1) {
                // Each move copies the pane's new selection into tradeIndex so the price and note
                // rows follow it.
                tradePans.upItem(true);
                tradeIndex = tradePans.selectedIndex;
            }else if (gameAction == 6) {
                tradePans.downItem(true);
                tradeIndex = tradePans.selectedIndex;
            }else if (gameAction == 2) {
                tradePans.leftItem(true);
                tradeIndex = tradePans.selectedIndex;
            }else if (gameAction == 5) {
                tradePans.rightItem(true);
                tradeIndex = tradePans.selectedIndex;
            }
        }else if(tradeState == TRADESTATE_NUM){
            // When buying, a total above the current money opens the money purchase prompt instead
            // of the purchase confirmation.
            if (gameAction == Key.LEFT_SOFT || gameAction == 8) {
                if(
                        (tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP)
                        &&(tradeCount * shopStore[tradeIndex][1]>GameData.money)){
                    String note = "银两不够，是否便捷购买银两？";
                    SceneCanvas.self.showMeg(note, (byte) 1, 10,
                            SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 20,
                            Tools.FONT_ROW_SPACE * 4 + 10, 2);
                }else{
                    // The message shows the total, unit price times tradeCount, followed by a buy
                    // or sell question chosen by tradeType.
                    StringBuffer bf = new StringBuffer();
                    bf.append("一共").append(shopStore[tradeIndex][1] * tradeCount);
                    if(tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP){
                        bf.append("，是否购买？");
                    }else if(tradeType == TRADE_SELLITEM || tradeType == TRADE_SELLEQUIP){
                        bf.append("，是否卖出？");
                    }
                    SceneCanvas.self.showMeg(bf.toString(), (byte) 1, 15,
                        SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 30,
                        Tools.FONT_ROW_SPACE * 4 + 10, 8);
                }
            }else if (gameAction == Key.RIGHT_SOFT) {
                // Backing out resets the quantity, so the next row starts at 1.
                tradeState = TRADESTATE_CHOOSING;
                tradeCount = 1;
            }else if (gameAction == 2) {
                // The count never drops below 1.
                if(tradeCount > (short)1){
                    tradeCount--;
                }
            }else if (gameAction == 5) {
                if(tradeType == TRADE_BUYITEM || tradeType == TRADE_BUYEQUIP){
                    // Buying increases the count only while the next total still fits in the
                    // money. Example: money 100 and price 30 allow 3 (90); pressing again would
                    // need 120, so the prompt opens instead.
                    if((tradeCount+1) * shopStore[tradeIndex][1]<=GameData.money){
                        tradeCount++;
                    }else{
                        String note = "银两不够，是否便捷购买银两？";
                        SceneCanvas.self.showMeg(note, (byte) 1, 10,
                                SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE * 2, SceneCanvas.self.width - 20,
                                Tools.FONT_ROW_SPACE * 4 + 10, 2);
                    }
                }else if(tradeType == TRADE_SELLITEM || tradeType == TRADE_SELLEQUIP){
                    // Selling is capped at the row's stock count, which is always 1 for equipment.
                    if(tradeCount < shopStore[tradeIndex][2]){
                        tradeCount++;
                    }
                }
            }
        }
    }

    /**
     * Completes a purchase of tradeCount of the selected row. Nothing changes when money falls
     * short of the total, and tradeState is not changed here.
     */
    public void buy(){
        int i;
        if(shopStore != null){
            int useMoney;
            if(tradeType == TRADE_BUYITEM){       //买药品
                useMoney = shopStore[tradeIndex][1] * tradeCount;
                // Items also require a positive unit price, so zero-priced rows cannot be bought;
                // the equipment branch checks only money.
                if(shopStore[tradeIndex][1] > 0 && GameData.money >= useMoney){
                    int itemNum = shopStore[tradeIndex][0];
                    GameData.addItem(itemNum, tradeCount);
                    GameData.money -= useMoney;
                    tradeCount = 1;

                    SceneCanvas.self.showAlert("购买成功",true);
                }

            }else if(tradeType == TRADE_BUYEQUIP){     //买装备
                useMoney = shopStore[tradeIndex][1] * tradeCount;
                if(GameData.money >= useMoney){
                    int equipNum = shopStore[tradeIndex][0];
                    // Equipment is added one piece per unit, each with the game's current
                    // shopEquipRank.
                    for(i=0; i<tradeCount; i++){
                        GameData.addEquipToBag(equipNum, SceneCanvas.self.game.shopEquipRank);
                    }

                    GameData.money -= useMoney;
                    tradeCount = 1;

                    SceneCanvas.self.showAlert("购买成功",true);
                }
            }
        }
    }

    /**
     * Completes a sale of the selected row, then rebuilds shopStore and the pane and keeps the
     * selection within the new list size.
     */
    public void sell(){

        if(shopStore != null){
            if(tradeType == TRADE_SELLITEM){
                int sellMoney = shopStore[tradeIndex][1] * tradeCount;
                // Column 3 picks how to remove the goods: 1 removes items, 2 removes stuff by its
                // packed number.
                if(shopStore[tradeIndex][3]==1){
                    int itemNum = shopStore[tradeIndex][0];
                    GameData.removeItem(itemNum, tradeCount);
                }else if(shopStore[tradeIndex][3]==2){
                    int itemNum = shopStore[tradeIndex][0];
                    GameData.removeStuff(itemNum, tradeCount);
                }
                GameData.money += sellMoney;
                tradeCount = 1;

                // Rebuilt at once because sold rows can disappear or change count.
                initShopData();
                SceneCanvas.self.showAlert("物品已卖出",true);

            }else if(tradeType == TRADE_SELLEQUIP){
                int sellMoney = shopStore[tradeIndex][1] * tradeCount;
                int equipNum = shopStore[tradeIndex][0];
                short itemNumberIndex;
                int removeIndex = -1, i;

                // The equipment's position, minus one, picks the bag slot row, and the stored id
                // in column 3 finds the exact piece within it.
                itemNumberIndex = Equip.getEquipNumberIndex(equipNum);
                if(itemNumberIndex >= 0){
                    for(i=0; GameData.realEquipInBag!=null
                            && GameData.realEquipInBag[Equip.equipPosition[itemNumberIndex]-1]!=null
                            && i<GameData.realEquipInBag[Equip.equipPosition[itemNumberIndex]-1].length; i++){
                        if(GameData.realEquipInBag[Equip.equipPosition[itemNumberIndex]-1][i].id == shopStore[tradeIndex][3]){
                            removeIndex = i;
                            break;
                        }
                    }
                    // The slot row is replaced with the array returned by removeOneFromEquipArr.
                    GameData.realEquipInBag[Equip.equipPosition[itemNumberIndex]-1]
                        = GameData.removeOneFromEquipArr(GameData.realEquipInBag[Equip.equipPosition[itemNumberIndex]-1],
                                                        removeIndex);

                    GameData.money += sellMoney;
                    SceneCanvas.self.showAlert("装备已卖出",true);
                }

                // The count reset and list rebuild run even when the equipment number is not
                // found.
                tradeCount = 1;
                initShopData();
            }
        }
        // Runs for every trade type and even when shopStore is null, so the pane always matches
        // the current data.
        initTradePan();
        if(tradePans.getSize() > 0){
            tradePans.selectedIndex=0;
            // If the old index is past the end of the shorter list, it moves to the last row.
            // Example: five rows, index 4, one row sold, leaves four rows and index 3.
            if(tradeIndex >= tradePans.getSize()){
                tradeIndex = (short)(tradePans.getSize() - 1);
            }else{
                tradePans.selectedIndex = tradeIndex;
            }
            tradePans.selectedIndex = tradeIndex;
        }
    }

    /**
     * Detaches the shop from the game, restarts NPC auto-walking and returns to the scene; the
     * result is always true.
     */
    private boolean close(){
        SceneCanvas.self.game.shop = null;
        SceneCanvas.self.game.startAllNpcAutoWalk();
        SceneCanvas.self.game.returnScene();
        return true;
    }
}
