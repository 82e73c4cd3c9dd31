/*
 * Extends the common reply envelope with three URL fields. One reply object thus carries both the
 * status inherited from BaseResponse and the addresses of the stored file.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

/**
 * The upload reply: the stored file's URLs (audio for a voice message).
 */
public class UpLoadedImage extends BaseResponse {

    private String thumb;
    private String original;
    private String audio;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
