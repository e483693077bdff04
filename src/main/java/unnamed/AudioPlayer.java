/*
 * Plays AMR audio resources for the page open in MenuScreen.current.content and moves through
 * pages as tracks end. A start request goes to restartPlayer, which spawns a thread; that thread
 * runs startNextTrack, which builds the resource path and passes the stream to playStream,
 * replacing any previous Player. Player events return through playerUpdate, which replays the
 * current path repeatCount times before onTrackEnded and advanceMode choose what follows. Keys go
 * first to the volume overlay, then the message box, then the soft menu. The flags isPlaying and
 * isStopped together mark playing (true, false), paused (true, true) and idle (false, false).
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer extends Widget implements PlayerListener, ChoiceListener, StatusListener {

    public Player player;
    public Image loadingImage;
    public Image progressImage;
    /**
     * Read by advanceMode when a track ends. 0 wraps to page 1 at the last page, and 2 moves to
     * the next mode there. 1 stops once the content's lineGap changes between tracks. 3 is reset
     * to 0 on the next end without advancing.
     */
    public int playMode = 0;
    /**
     * 0 plays the page path, and 1 plays the backup path. 2 plays the page path, then the backup.
     * 3 plays the backup, then the page path.
     */
    public int listType = 0;
    public boolean autoNext = true;
    public int repeatCount = 1;
    public int repeatIndex = 0;
    public int bufferSize = 1;
    public boolean isFallback;
    public boolean isStopped = true;
    public String[] playlist = new String[10];
    public boolean showVolume = false;
    public String fileExtension = ".amr";
    public OptionPanel messageBox = null;
    /**
     * Built from AppUtil.screenWidth and screenHeight at construction, so MainCanvas must exist
     * before this widget is created.
     */
    public SimpleOptionMenu softMenu = new SimpleOptionMenu(null, AppUtil.screenWidth, AppUtil.screenHeight, this, 0, null);
    public String currentPath = null;
    public VolumeControl volumeControl;
    public boolean isInitializing = false;
    /**
     * Saved on pause and restored by resumePlayback. The value -1 (Player.TIME_UNKNOWN) makes
     * playback restart from 0.
     */
    public long mediaTime = 0L;
    public int[] history = new int[bufferSize];
    public int lastMode = 0;
    public int currentMode = 0;
    public int volumeLevel = 100;
    public boolean isMuted = false;
    public int selectedIndex = 0;
    public boolean isPlaying = false;
    public int lastSelected = 0;
    public InputStream playerStream;

    public AudioPlayer(BaseScreen parent) {
        super(parent);
        messageBox = new OptionPanel(this, null);
    }

    public final void stopPlayback() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
            isPlaying = false;
            isStopped = false;
            updateDisplay();
        } catch (Exception e) {
        }
    }

    /**
     * isInitializing stays true for the whole call so playerUpdate ignores events. One call runs at
     * a time. Any previous player is stopped and closed, with its stream, before the new one is
     * made. A realize failure is ignored.
     * A failure in prefetch or start clears currentPath. The listener is added only after start,
     * and volume and mute are applied after start too.
     */
    private synchronized void playStream(InputStream stream) {
        try {
            isInitializing = true;
            if (AppUtil.isSilentMode()) {
                messageBox.showPrompt("\u06af\u0648\u0634\u06cc \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644\u062a \u0628\u06cc \u0635\u062f\u0627 \u0642\u0631\u0627\u0631 \u062f\u0627\u0631\u062f \u060c \u0627\u0645\u06a9\u0627\u0646 \u067e\u062e\u0634 \u0635\u0648\u062a \u062f\u0631 \u0627\u06cc\u0646 \u062d\u0627\u0644\u062a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", 0);
                return;
            }
            try {
                if (player != null) {
                    try {
                        player.stop();
                        isStopped = false;
                        isPlaying = false;
                        updateDisplay();
                        player.close();
                        player = null;
                        playerStream.close();
                    } catch (Exception e) {
                    }
                }
                // The content type is fixed to audio/amr. The stream is kept in playerStream so
                // the next call can close it together with its player.
                player = Manager.createPlayer(stream, "audio/amr");
                playerStream = stream;
                // available() serves as the size estimate, so ensureMemory may release cached font
                // images before the clip is decoded.
                AppUtil.ensureMemory(stream.available());
                try {
                    player.realize();
                } catch (Exception e) {
                }
                player.prefetch();
                player.start();
                isPlaying = true;
                isStopped = false;
                updateDisplay();
                // Moves the previous value into lastMode and stores the content's current lineGap
                // in currentMode; advanceMode compares the two for playMode 1.
                lastMode = currentMode;
                currentMode = MenuScreen.current.content.lineGap;
                player.addPlayerListener(this);
                try {
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    volumeControl.setLevel(volumeLevel);
                    volumeControl.setMute(isMuted);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                currentPath = null;
            }
        } finally {
            isInitializing = false;
        }
    }

    private void play(String path) {
        openAndPlay(path);
    }

    private void openAndPlay(String path) {
        try {
            // currentPath is set before playback starts, so playerUpdate can replay the same
            // resource for a repeat.
            InputStream stream = getClass().getResourceAsStream(path);
            currentPath = path;
            playStream(stream);
        } catch (Exception e) {
        }
    }

    public final boolean handleKeyPress(int keyCode) {
        // While the volume overlay is shown it takes every key: -4 raises the level by 10, -3
        // lowers it by 10, and -5, -6 or -7 close the overlay.
        if (showVolume) {
            if (keyCode == -4) {
                setVolume(volumeLevel + 10);
            } else if (keyCode == -3) {
                setVolume(volumeLevel - 10);
            } else if (keyCode == -5 || keyCode == -6 || keyCode == -7) {
                showVolume = false;
            }
            repaint();
            return true;
        }
        if (messageBox.onKey(keyCode)) {
            return true;
        }
        if (softMenu.onKey(keyCode)) {
            return true;
        }
        // An unclaimed -5 runs onSelect, which repaints on its own, yet this method still returns
        // false.
        if (keyCode == -5) {
            onSelect();
        }
        return false;
    }

    /**
     * Runs startNextTrack on a new thread, so opening, prefetching and starting the stream do not
     * block the caller.
     */
    private void startPlayerThread() {
        try {
            new Thread(new Runnable() {
                private final AudioPlayer owner;

                public final void run() {
                    owner.startNextTrack();
                }

                {
                    owner = AudioPlayer.this;
                }
            }).start();
        } catch (Exception e) {
        }
    }

    private void resumePlayback() {
        if (AppUtil.isSilentMode()) {
            messageBox.showPrompt("\u06af\u0648\u0634\u06cc \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644\u062a \u0628\u06cc \u0635\u062f\u0627 \u0642\u0631\u0627\u0631 \u062f\u0627\u0631\u062f \u060c \u0627\u0645\u06a9\u0627\u0646 \u067e\u062e\u0634 \u0635\u0648\u062a \u062f\u0631 \u0627\u06cc\u0646 \u062d\u0627\u0644\u062a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", 0);
            return;
        }
        try {
            // player must already exist; otherwise the failure is caught and the state stays as it
            // was.
            if (mediaTime != -1L) {
                player.setMediaTime(mediaTime);
            } else {
                player.setMediaTime(0L);
            }
            player.start();
            isPlaying = true;
            isStopped = false;
            updateDisplay();
        } catch (Exception e) {
        }
    }

    /**
     * Leaves isPlaying true and sets isStopped, which togglePlayback and pauseOrStop read as
     * paused. A second call while paused returns at once.
     */
    private void pausePlayback() {
        try {
            if (isStopped) {
                return;
            }
            mediaTime = player.getMediaTime();
            player.stop();
            isPlaying = true;
            isStopped = true;
            updateDisplay();
        } catch (Exception e) {
        }
    }

    /**
     * With no player yet, only a stopped state starts fresh playback; a new widget begins with
     * isStopped true.
     */
    private void togglePlayback() {
        try {
            if (player != null) {
                if (isStopped) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
            } else if (isStopped) {
                restartPlayer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Detaches this listener from the old player and resets repeatIndex and isFallback, so repeats
     * and the two-path sequence start over for the new track.
     */
    private void startNextTrack() {
        if (listType == 0 || listType == 2) {
            String mediaPath;
            if ((mediaPath = getMediaPath()) != null) {
                repeatIndex = 0;
                isFallback = false;
                if (player != null) {
                    player.removePlayerListener(this);
                }
                play(mediaPath);
            } else {
                listType = 1;
            }
        }
        String backupPath;
        if ((listType == 1 || listType == 3)
                && (backupPath = getBackupPath()) != null) {
            repeatIndex = 0;
            isFallback = true;
            play(backupPath);
        }
    }

    /**
     * For example, mode 1 on page 5 gives "/SA/5.amr", and any other mode gives "/SV/5.amr".
     */
    private String getMediaPath() {
        if (MenuScreen.current.content.mode == 1) {
            return "/SA/" + MenuScreen.current.content.currentPage + fileExtension;
        } else {
            return "/SV/" + MenuScreen.current.content.currentPage + fileExtension;
        }
    }

    private static String getBackupPath() {
        return "";
    }

    /**
     * The level bar clips progressImage to a strip that starts 50 pixels left of centre and is
     * volumeLevel pixels wide; a level of 60 shows centre-50 to centre+10. The clip is then reset
     * to the full screen.
     */
    public final boolean paintContent(Graphics graphics) {
        if (showVolume) {
            graphics.drawImage(loadingImage, AppUtil.screenWidth / 2, AppUtil.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setClip(AppUtil.screenWidth / 2 - 50, 0, volumeLevel, AppUtil.screenHeight);
            graphics.drawImage(progressImage, AppUtil.screenWidth / 2, AppUtil.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
            return false;
        }
        if (messageBox.paintContent(graphics)) {
            return true;
        }
        return softMenu.paintContent(graphics);
    }

    /**
     * With repeatCount 3, the first two ends raise repeatIndex to 1 and then 2 and replay, and the
     * third end calls onTrackEnded, so the clip plays three times. A replay runs on the thread
     * that delivers the event.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        try {
            if (isInitializing) {
                return;
            }
            if (event.equals(getEndOfMediaEvent())) {
                if (repeatCount - 1 > repeatIndex) {
                    repeatIndex++;
                    play(currentPath);
                } else {
                    onTrackEnded();
                }
            }
        } finally {
            updateDisplay();
        }
    }

    /**
     * For listType 2 the first end plays the backup path once, marked by isFallback. For listType
     * 3 the end of the backup plays the page path. Any other end advances only when autoNext is
     * set.
     */
    private void onTrackEnded() {
        repeatIndex = 0;
        String path;
        if (listType == 2) {
            if (!isFallback) {
                isFallback = true;
                if ((path = getBackupPath()) != null) {
                    play(path);
                }
                return;
            }
        } else if (listType == 3 && isFallback) {
            isFallback = false;
            if ((path = getMediaPath()) != null) {
                play(path);
            }
            return;
        }
        if (autoNext) {
            advanceMode();
        }
    }

    /**
     * playMode 3 only consumes one track end. On the last page, mode 0 returns to page 1 and mode
     * 2 moves to the next content mode, wrapping after 114 to 1; both leave playback idle.
     * Elsewhere canSelectNext is called (its result unused), and then pauseOrStop restarts
     * playback while it is playing.
     */
    private void advanceMode() {
        if (playMode == 3) {
            playMode = 0;
            return;
        }
        if (MenuScreen.current.content.currentPage == MenuScreen.current.content.pageCount) {
            if (playMode == 0) {
                MenuScreen.current.content.gotoPage(1);
                isPlaying = false;
                repaint();
                return;
            }
            if (playMode == 2) {
                int mode = MenuScreen.current.content.mode + 1;
                if (mode > 114) {
                    mode = 1;
                }
                MenuScreen.current.content.setMode(mode, 1);
                isPlaying = false;
                repaint();
                return;
            }
            return;
        }
        MenuScreen.current.content.canSelectNext();
        pauseOrStop();
        repaint();
        if (playMode == 1 && currentMode != lastMode) {
            playMode = 0;
            stopPlayback();
        }
    }

    private static String getEndOfMediaEvent() {
        return END_OF_MEDIA;
    }

    /**
     * Status 1 also takes listId as the new listType, while status 0 keeps the current one; other
     * statuses do nothing. Both restart from position 0 on a new thread.
     */
    public final void onChoice(int listId, int status) {
        if (status == 1) {
            listType = listId;
            selectedIndex = -1;
            isPlaying = true;
            restartPlayer();
        } else if (status == 0) {
            selectedIndex = -1;
            isPlaying = true;
            restartPlayer();
        }
    }

    public final void onStatus(int eventType, boolean param) {
    }

    private void restartPlayer() {
        mediaTime = 0L;
        startPlayerThread();
    }

    /**
     * Clamps to 0 to 100, so 95 + 10 stores 100. The level is kept even without a control, and
     * playStream applies it to the next player.
     */
    private void setVolume(int level) {
        if (level > 100) {
            level = 100;
        }
        if (level < 0) {
            level = 0;
        }
        volumeLevel = level;
        if (volumeControl != null) {
            volumeControl.setLevel(volumeLevel);
        }
    }

    /**
     * Nothing changes without a control. isMuted is carried to later players by playStream.
     */
    public final void toggleMute() {
        try {
            if (volumeControl != null) {
                volumeControl.setMute(!volumeControl.isMuted());
                isMuted = !isMuted;
            }
        } finally {
            repaint();
        }
    }

    public final void resumeIfPending() {
        if (playMode > 0) {
            startPlayerThread();
        }
    }

    /**
     * Paused becomes idle without touching the player. Playing stores the selection in
     * lastSelected and restarts from 0. Idle returns at once.
     */
    public final void pauseOrStop() {
        if (!isPlaying) {
            return;
        }
        if (isPlaying && isStopped) {
            isPlaying = false;
            isStopped = false;
            updateDisplay();
            return;
        }
        lastSelected = -1;
        if (isPlaying) {
            lastSelected = selectedIndex;
            restartPlayer();
        }
    }

    /**
     * Uses the same state rules as pauseOrStop.
     */
    public final void stopOrResume() {
        if (!isPlaying) {
            return;
        }
        if (isPlaying && isStopped) {
            isPlaying = false;
            isStopped = false;
            updateDisplay();
            return;
        }
        lastSelected = -1;
        if (isPlaying) {
            lastSelected = selectedIndex;
            restartPlayer();
        }
    }

    /**
     * When idle, picking the same item resumes from mediaTime. Picking a different item, or any
     * item while no player exists, restarts from 0.
     */
    private void onSelect() {
        try {
            if (isPlaying) {
                togglePlayback();
            } else {
                isPlaying = false;
                if (player != null && lastSelected == selectedIndex) {
                    resumePlayback();
                } else {
                    lastSelected = selectedIndex;
                    restartPlayer();
                }
            }
        } finally {
            updateDisplay();
        }
    }

    private void updateDisplay() {
        repaint();
    }
}
