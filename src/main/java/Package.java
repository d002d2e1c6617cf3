/*
 * Loads a binary index that maps file names to pieces stored in numbered pak files, and rebuilds a
 * file's bytes from those pak files on request. init parses the index into parallel static arrays,
 * which all lookups read. It must succeed before getFileByteFromPackage or fileNameExist can
 * return anything but null or false. Reading starts in the entry's pak at its start offset and
 * moves on through consecutively numbered paks until the stored size has been collected.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.briviro.core.DeviceManager;

public final class Package {
    private static final String HEAD = "jzy"; // 包头文字（3字节）
    private static final byte pakVersion = 1;
    private static String[] fileNames; // 文件名
    private static int[] fileSize; // 文件大小
    private static int fileAmount; // 文件个数
    private static short[] pakIndex; // 文件所在的包的编号
    /**
     * Offset of the file's first byte in its first pak; every following pak is read from offset 0.
     */
    private static int[] fileStartIndex; // 开始的位置
    private static String pakPreName; // 包文件名前缀
    private static String pakPath; // 包文件所在目录

    /**
     * Expects the 3-byte head, one version byte, a UTF prefix, an int count, then for each entry a
     * UTF name, an int size, one pak-number byte and an int offset. It returns true only when both
     * head and version match.
     */
    public static boolean init(String pakListPath) {
        InputStream is = null;
        try {
    		is = DeviceManager.device.getResourceAsStream(pakListPath);
        } catch (Exception ex) {

        }
        if (is == null) {
            return false;
        }
        DataInputStream dis = new DataInputStream(is);
        byte[] head = new byte[3];
        try {
            dis.read(head); // 3字节 文件头
            if (HEAD.equals(new String(head))) {
                byte version = dis.readByte(); // 1字节
                if (pakVersion == version) {
                    pakPreName = dis.readUTF();
                    fileAmount = dis.readInt();
                    fileNames = new String[fileAmount];
                    fileSize = new int[fileAmount];
                    pakIndex = new short[fileAmount];
                    fileStartIndex = new int[fileAmount];
                    for (int i = 0; i < fileAmount; ++i) {
                        fileNames[i] = dis.readUTF();
                        fileSize[i] = dis.readInt();
                        // Masking treats the byte as unsigned, so pak numbers range from 0 to 255.
                        pakIndex[i] = (short) (dis.readByte() & 0xff);
                        fileStartIndex[i] = dis.readInt();
                    }
                    // The paks are looked up in the list file's own directory, so pakListPath
                    // needs at least one '/'.
                    pakPath = pakListPath.substring(0, pakListPath
                            .lastIndexOf('/'));
                    dis.close();
                    return true;
                }
            }
            dis.close();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * A leading '/' is stripped so that "/a.png" and "a.png" find the same entry.
     */
    public static synchronized byte[] getFileByteFromPackage(String file) {
        if (file.startsWith("/"))
            file = file.substring(1);
        if (fileNames != null) {
            // 从列表中找到文件所在的包位置
            for (int i = 0; i < fileNames.length; ++i) {
                if (file.equals(fileNames[i])) {
                    int firstPakIndex = pakIndex[i];
                    int needReadLen = fileSize[i]; // 待读的数据长度
                    int step = 0;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while (needReadLen > 0) {
                        // With pakPath "/res", prefix "p" and a first pak of 2, step 0 reads
                        // "/res/p2", step 1 reads "/res/p3", and so on.
                        String pakFilePath = pakPath + "/" + pakPreName
                                + (firstPakIndex + step);
                        byte[] pakBytes = Tools.getBytesFromFile(pakFilePath);
                        if (step == 0) {
                            // 第一段数据
                            int readLen;
                            // For example, a 100-byte file at offset 900 in a 950-byte pak takes
                            // 50 bytes here, and the remaining 50 come from offset 0 of the next
                            // pak.
                            if (needReadLen <= pakBytes.length
                                    - fileStartIndex[i]) {
                                // 仅包含于第一个包中
                                readLen = needReadLen;
                            } else {
                                // 一直读完这个包
                                readLen = pakBytes.length - fileStartIndex[i];
                            }
                            baos.write(pakBytes, fileStartIndex[i], readLen);
                            needReadLen -= readLen;
                        } else {
                            // 后面的数据
                            int readLen;
                            if (needReadLen <= pakBytes.length) {
                                readLen = needReadLen;
                            } else {
                                readLen = pakBytes.length;
                            }
                            baos.write(pakBytes, 0, readLen);
                            needReadLen -= readLen;
                        }
                        step++;
                    }
                    System.out.println("从包" + pakIndex[i] + "获取文件" + fileNames[i]);
                    return baos.toByteArray();
                }
            }
        }
        // This is reached when the name is not listed or init has not filled the index.
        return null;
    }

    public static boolean fileNameExist(String file) {
        if (file.startsWith("/"))
            file = file.substring(1);
        if (fileNames != null) {
            for (int i = 0; i < fileNames.length; ++i) {
                if (file.equals(fileNames[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
