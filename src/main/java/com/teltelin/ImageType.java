/*
 * Image formats with codes 0–4. getCode narrows the code to a byte, and fromCode maps a byte back,
 * giving IT_Unknown for any code it does not recognise.
 */
package com.teltelin;

public enum ImageType {
    IT_Unknown(0x0),
    IT_GIF(0x1),
    IT_JPG(0x2),
    IT_BMP(0x3),
    IT_PNG(0x4);

    int code;

    private ImageType(int code) {
        this.code = code;
    }

    public byte getCode() {
        return (byte) code;
    }

    public static ImageType fromCode(byte code) {
        ImageType[] imageTypes = ImageType.values();
        int count = imageTypes.length;

        for(int i = 0; i < count; ++i) {
            ImageType imageType = imageTypes[i];
            if((byte)imageType.code == code) {
                return imageType;
            }
        }

        return IT_Unknown;
    }

}
