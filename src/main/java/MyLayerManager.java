/*
 * Holds the scene's layers in a plain array that is reallocated one slot larger or smaller on each
 * append, insert and remove, and set to null once it is empty. paint shifts the graphics origin by
 * the screen offset minus the view origin and then draws layers in array order, so later entries
 * cover earlier ones. sort orders the layers by ascending yPosition, so objects lower on screen
 * are drawn on top. clearDeleted drops flagged layers, and getSprite finds a layer by its id.
 */
import javax.microedition.lcdui.Graphics;

public final class MyLayerManager {
    // /图层视图坐标
    private short viewX;

    private short viewY;

    // /视图宽度
    private short viewWidth;

    // /视图高度
    private short viewHeight;

    // /图层数组
    public MyLayer[] layers;

    // /添加一个图层到图层数组末尾
    public void append(MyLayer layer) {
        // /当数组为空先创建数组再添加
        if (layers == null) {
            layers = new MyLayer[1];
        } else {
            // /重新创建一个新的图层数组,并且把图层插入到图层数组末尾
            MyLayer[] newLayers = new MyLayer[layers.length + 1];
            System.arraycopy(layers, 0, newLayers, 0, layers.length);
            layers = newLayers;
        }
        layers[layers.length - 1] = layer;
    }

    // /在指定下标处插入图层
    public void insert(MyLayer layer, int layerID) {
        if (layers == null) {
            layers = new MyLayer[1];
            layers[0] = layer;
        } else {
            MyLayer[] newLayers = new MyLayer[layers.length + 1];
            // layerID must lie between 0 and layers.length. A negative value falls to the else
            // branch and inserts at the front. For example, with 3 layers and layerID 1, slot 0 is
            // copied, the new layer goes into slot 1, and the old slots 1 and 2 move to 2 and 3.
            if (layerID > 0) {
                System.arraycopy(layers, 0, newLayers, 0, layerID);
                newLayers[layerID] = layer;
                // When layerID equals the old length, the new layer is appended and there is
                // nothing after it to copy.
                if (layerID < newLayers.length - 1) {
                    System.arraycopy(layers, layerID, newLayers, layerID + 1,
                            layers.length - layerID);
                }
            } else {
                System.arraycopy(layers, 0, newLayers, 1, layers.length);
                newLayers[0] = layer;
            }
            layers = newLayers;
        }

    }

    // /从图层管理器中删除图层,删除相应的图层之
    public void remove(MyLayer l) {
        if (layers != null) {
            boolean findit = false;
            // After the match, each later slot takes its right-hand neighbour, and then the last
            // slot is cut off. For example, removing B from [A,B,C] gives [A,C,C] and then [A,C].
            // Only the first identical reference is removed, and the array is left untouched when
            // there is no match.
            for (int i = 0; layers != null && i < layers.length; i++) {
                MyLayer loopLayer = layers[i];
                if (findit) {
                    // 除最后一项外，每一项都用下一项覆盖
                    if (i < layers.length - 1) {
                        layers[i] = layers[i + 1];
                    }
                } else {
                    // 试图找到已经存在的图层
                    if (loopLayer == l) {
                        findit = true;
                        // 除最后一项外，每一项都用下一项覆盖
                        if (i < layers.length - 1) {
                            layers[i] = layers[i + 1];
                        }
                    }
                }
            }
            // 如果找到了图层，则新建数组，并进行复制
            if (findit) {
                // A single remaining layer leaves the array null rather than empty, which the
                // other methods check for.
                if (layers.length <= 1) {
                    layers = null;
                    return;
                } else {
                    MyLayer[] tmp = new MyLayer[layers.length - 1];
                    System.arraycopy(layers, 0, tmp, 0, layers.length - 1);
                    layers = tmp;
                }
            }

        }

    }

    // /清除标记为deleted的图层
    public void clearDeleted() {
        if (layers == null) {
            return;
        }
        // Walking backwards means a removal only shifts entries already visited, so the next index
        // still points at an unchecked layer.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i].deleted) {
                this.remove(layers[i]);
            }
        }
    }

    // /绘制所有的图层,遇到空图层即停止
    public void paint(Graphics g, int x, int y) {
        if (layers == null) {
            return;
        }

        // Shifts the origin so that the view's top-left corner maps to (x, y). For example, with x
        // 0 and viewX 100, the origin moves 100 pixels left.
        g.translate(x - viewX, y - viewY);

        // Painting stops at the first null slot, while paintBlock skips nulls and goes on.
        for (int i = 0; layers != null && i < layers.length && layers[i] != null; i++) {
            layers[i].paint(g);
        }
        // Undoing the translation leaves the caller's Graphics origin as it was.
        g.translate(-(x - viewX), -(y - viewY));

    }

    // /设置图层视图窗口的坐标和大小
    public void setViewWindow(int viewX, int viewY, int width, int height) {
        this.viewX = (short) viewX;
        this.viewY = (short) viewY;
        this.viewWidth = (short) width;
        this.viewHeight = (short) height;
    }

    // /图层排序,希尔排序算法
    public void sort() {
        if (layers == null) {
            return;
        }

        int i, j, increment;
        MyLayer tmp;
        int dataLength = layers.length;

        // Shell sort with gaps of n/2, n/4 and so on down to 1. For 4 layers the gaps are 2 and
        // then 1, and the last pass is a plain insertion sort.
        for (increment = dataLength / 2; increment != 0; increment /= 2) // 设置增量
        {
            for (i = increment; i < dataLength; i++) // 用简单插入排序法进行排序
            {
                tmp = layers[i];
                j = i - increment; // 同组中前一个元素的下标
                short tmpV1 = tmp.yPosition;
                short tmpV2 = layers[j].yPosition;
                // j starts at i minus increment, which is never negative. The break below stops
                // the loop before it reads a negative index once j steps past the front.
                while (tmpV1 < tmpV2 && j >= 0 && (j < dataLength)) {
                    layers[j + increment] = layers[j]; // 后移一个增量
                    j -= increment; // 再前移一个增量
                    if ((j < 0) || (j >= dataLength))
                        break;
                    tmpV2 = layers[j].yPosition;
                }
                layers[j + increment] = tmp; // 放到插入位置
            }
        }
    }

    /**
     * Linear search that returns the first layer with the given id, or null when none matches.
     */
    public MyLayer getSprite(int layerId) {
        try {
            for (int i = 0; layers != null && i < (layers.length); i++) {
                if (layers[i] != null) {
                    if (layers[i].id == layerId) {
                        return layers[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void paintBlock(Graphics g) {
        for (int i = 0; layers != null && i < layers.length; i++) {
            if (layers[i] != null) {
                layers[i].paintBlock(g);
            }
        }
    }
}
