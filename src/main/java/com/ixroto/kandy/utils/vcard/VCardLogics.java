/*
 * Reads a vCard text line by line into a VNode that holds the properties of its first card, then
 * lets getContactImage pull a base64 PHOTO value out of a .vcf file and decode it into a Bitmap.
 * parse keeps the property it is building in a StringBuilder until the next unfolded line arrives,
 * and only then turns it into a PropertyNode through toProperty. Read, parse and decode errors
 * inside getContactImage are logged, and the method returns null instead of throwing.
 */
package com.ixroto.kandy.utils.vcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ixroto.kandy.api.utils.KandyLog;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads vCard files: the properties of the first card, and the contact's photo.
 */
public class VCardLogics {

    private static final String TAG = VCardLogics.class.getSimpleName();

    /**
     * Parses the first card of the text: folded lines (starting with a space or a tab) are joined
     * to the line before them.
     */
    public static VNode parse(Reader reader) throws IOException, VCardException {
        TimedLineReader in = new TimedLineReader(reader);
        VNode node = null;
        StringBuilder current = null;
        String line;
        while ((line = in.readLine()) != null) {
            // A continuation line is trimmed and appended with no space, so "PHOTO:ab" followed by
            // " cd" gives "PHOTO:abcd". An indented line with no open property falls through and
            // is treated as an ordinary line.
            if (current != null && (line.startsWith(" ") || line.startsWith("\t"))) {
                current.append(line.trim());
                continue;
            }
            // The pending property is flushed before the END:VCARD check below, so the last
            // property of the card is kept.
            if (current != null) {
                node.propList.add(toProperty(current.toString()));
                current = null;
            }
            if (line.trim().length() == 0) {
                continue;
            }
            if (node == null) {
                // Blank lines before the card are skipped above, but any other line before
                // BEGIN:VCARD throws.
                if (!line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                    throw new VCardException("Not a vCard: " + line);
                }
                node = new VNode();
                node.VName = "VCARD";
            } else if (line.trim().equalsIgnoreCase("END:VCARD")) {
                return node;
            } else {
                current = new StringBuilder(line);
            }
        }
        // A text that runs out before END:VCARD never yields a partial card.
        throw new VCardException("vCard not ended");
    }

    private static PropertyNode toProperty(String line) {
        PropertyNode property = new PropertyNode();
        // Only the first colon splits the name from the value, so "PHOTO;ENCODING=b:ab:cd" keeps
        // "ab:cd" as its value. A line with no colon gets an empty value, and only the name is
        // upper-cased.
        int colon = line.indexOf(':');
        String head = colon < 0 ? line : line.substring(0, colon);
        property.propValue = colon < 0 ? "" : line.substring(colon + 1);
        String[] parts = head.split(";");
        property.propName = parts[0].toUpperCase();
        for (int i = 1; i < parts.length; i++) {
            property.paramList.add(parts[i]);
        }
        return property;
    }

    /**
     * @param vcfPath path of a .vcf file
     * @return the photo stored (base64) in the card, or null if it has none or cannot be read
     */
    public static Bitmap getContactImage(String vcfPath) {
        if (vcfPath == null) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new FileReader(vcfPath);
            VNode node = parse(reader);
            for (PropertyNode property : node.propList) {
                // The first PHOTO property with a non-empty value wins, and later ones are
                // ignored.
                if ("PHOTO".equals(property.propName) && property.propValue.length() > 0) {
                    byte[] data = Base64.decode(property.propValue, Base64.DEFAULT);
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } catch (IOException | VCardException | IllegalArgumentException e) {
            // IllegalArgumentException covers base64 text that Base64.decode rejects.
            KandyLog.w(TAG, "getContactImage: " + vcfPath + ": " + e.getLocalizedMessage());
        } finally {
            // This runs even after the early return with a bitmap, and a failed close is only
            // logged, so the result stands.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    KandyLog.w(TAG, "getContactImage: close: " + e.getLocalizedMessage());
                }
            }
        }
        return null;
    }
}
