/*
 * Plays one looping MIDI track at a time. setSound reads the file's bytes, from the pool when
 * Config.cacheMusic is set or from the file otherwise, and builds a Player that is realized, set
 * to loop and prefetched. playSound and stopSound start and stop that player, and the soundPlaying
 * flag keeps each from acting twice in a row. close releases the player and drops it, so setSound
 * must run again before playSound can do anything.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Music {
    public String musicURL;

    // /播放器
    private Player player;

    private boolean soundPlaying;

    private VolumeControl vc;

    /**
     * Starts at 100, the top of the 0 to 100 range that VolumeControl levels use.
     */
    private byte volume = 100;

    public void setSound(String soundFileName) {
        try {
            // A playing old player is stopped and closed first; an idle one is closed once new bytes are found.
            if (this.player != null && soundPlaying) {
                this.stopSound();
                this.close();
            }
            byte[] data;
            if (Config.cacheMusic) {
                data = Pool.getFileBytesFromPool(soundFileName,
                        Config.cacheMusicGroup);
            } else {
                data = Tools.getBytesFromFileEx(soundFileName);
            }
            // When no bytes are found, the current player and musicURL are left as they were.
            if (data != null) {
                if (player != null) {
                    this.close();
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                this.musicURL = soundFileName;
                player = Manager.createPlayer(bais, "audio/midi");
                player.realize();
                // A loop count of -1 makes the player repeat without end until it is stopped.
                player.setLoopCount(-1);
                player.prefetch();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoopCount(int loop) {
        if (player != null) {
            player.setLoopCount(loop);
        }
    }

    public void setVolume(int volume) {
        this.volume = (byte) volume;
        if (player != null) {
            // The control is looked up again on each call so that it belongs to the player loaded
            // now.
            this.vc = (VolumeControl) this.player.getControl("VolumeControl");
        }
        if (this.vc != null) {
            this.vc.setLevel(this.volume);
        }
    }

    public void playSound() {

        // Starting only while the flag is false keeps a second call from restarting the track.
        if (this.player != null && !soundPlaying) {

            try {
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            soundPlaying = true;

        }

    }

    public void stopSound() {

        if (this.player != null && soundPlaying) {

            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            soundPlaying = false;
        }

    }

    public void close() {

        if (player != null) {
            player.deallocate();

            // With Config.notUseMusicClose set, the player is only deallocated and not closed
            // before the reference is dropped.
            if (!Config.notUseMusicClose) {
                player.close();
            }

            player = null;
        }

        // After the player is released, a garbage collection is requested and the thread pauses
        // for 20 ms.
        System.gc();

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void addPlayerListener(PlayerListener playerListener) {
        if (this.player != null) {

            this.player.addPlayerListener(playerListener);

        }

    }

}
