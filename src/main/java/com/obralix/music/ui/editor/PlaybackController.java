package com.obralix.music.ui.editor;

/**
 * Preview state of the ringtone editor. Middle and Duplicate previews play their output as two
 * parts loaded one after the other; startOffset is the output time in ms at which the second part
 * begins, and secondPart tells which part the player holds now. chainPlay asks the first part to
 * continue into the second, and previewActive is set while a preview plays.
 */
public class PlaybackController {

    private int startOffset;
    private boolean chainPlay;
    private boolean secondPart;
    private boolean previewActive;

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public boolean isChainPlay() {
        return chainPlay;
    }

    public void setChainPlay(boolean chainPlay) {
        this.chainPlay = chainPlay;
    }

    public boolean isSecondPart() {
        return secondPart;
    }

    public void setSecondPart(boolean secondPart) {
        this.secondPart = secondPart;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void setPreviewActive(boolean previewActive) {
        this.previewActive = previewActive;
    }

    /**
     * Where an output position in ms lies against the part the player holds: 0 when it falls in
     * the first part while the second is loaded, 1 when it falls in the loaded part, 2 when it
     * falls in the second part while the first is loaded. The second part starts at startOffset.
     */
    public int getRegion(int positionMs) {
        boolean inSecond = positionMs >= startOffset;
        if (secondPart) {
            return inSecond ? 1 : 0;
        }
        return inSecond ? 2 : 1;
    }
}
