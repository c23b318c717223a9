package com.ixroto.kandy.api.services.calls;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.IKandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * A KandyRecord instance represents a Contact or REGISTRATION record / group that can be used
 * in various call opeation to select the other party for a call operation.
 * This class represents records of type {@link KandyRecordType#GROUP} or {@link KandyRecordType#CONTACT}.
 *
 */
public class KandyRecord implements IKandyRecord {
	private static final String TAG = KandyRecord.class.getSimpleName();
    private String uri;
    private String userName;
    private String domain;
    private KandyRecordType type;
    /**
     * Constructs a record with uri property and type {@link KandyRecordType#CONTACT}
     * 
     * @param uri
     *            - the uri of the record.
     * @throws KandyIllegalArgumentException
     *             if uri is null / invalid.
     */
    public KandyRecord(String uri) throws KandyIllegalArgumentException {
        this(uri, KandyRecordType.CONTACT);
    }
    /**
     * Constructs a record with uri property and specified type
     * 
     * @param uri
     *            - the uri of the record.
     * @param type
     *            - the type of the record.
     * @throws KandyIllegalArgumentException
     *             if uri is null / invalid.
     */
    public KandyRecord(String uri, KandyRecordType type) throws KandyIllegalArgumentException {
        // Only the presence of '@' is checked. "@" alone or "a@" passes, leaving an empty user
        // name or an empty domain.
        if (uri == null || !uri.contains("@")) { // TODO add regex format check
            throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
        }
        this.uri = uri;
        // The split is at the first '@', so "a@b@c" gives user name "a" and domain "b@c".
        int separatorIndex = uri.indexOf("@");
        this.userName = uri.substring(0, separatorIndex);
        this.domain = uri.substring(separatorIndex + 1);
        this.type = type;
    }

    /**
     * Constructs a record with username and domain properties of type {@link KandyRecordType#CONTACT}
     * 
     * @param username
     *            - the username of the record
     * @param domain
     *            - the domain of the record
     * @throws KandyIllegalArgumentException
     *             if username is null or domain is null / empty.
     */
    public KandyRecord(String username, String domain) throws KandyIllegalArgumentException {
        this(username, domain, KandyRecordType.CONTACT);
    }
    
    /**
     * Constructs a record with username and domain properties and specified type
     * 
     * @param username
     *            - the username of the record
     * @param domain
     *            - the domain of the record
     * @param type
     *            - the type of the record.
     * @throws KandyIllegalArgumentException
     *             if username is null or domain is null / empty.
     */
    public KandyRecord(String username, String domain, KandyRecordType type) throws KandyIllegalArgumentException {
        // Unlike the uri constructor, an empty user name is accepted here. Only the domain must be
        // non-empty.
        if (username == null) {
            throw new KandyIllegalArgumentException("Invalid username");
        } else if (domain == null || TextUtils.isEmpty(domain)){
            throw new KandyIllegalArgumentException("Invalid user domain");
        }
        this.userName = username;
        this.domain = domain;
        this.uri = username + "@" + domain;
        this.type = type;
    }

    /**
     * Returns the username of this record
     * 
     * @return the username of this record
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * Returns the domain of this record
     * 
     * @return the domain of this record
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * Returns the uri of this record
     * 
     * @return the uri of this record
     */
    public String getUri() {
        return this.uri;
    }
    
    /**
     * Appends "@" and the session's domain name to a bare user name. For example, "1234" becomes
     * "1234@" followed by the domain. A null uri, a uri already holding '@', or a null domain name
     * leaves the input unchanged.
     */
    public static String normalize(String uri) {
        KandyLog.d(TAG, "normalize: uri: " + uri);
        
        if (uri != null && !uri.contains("@")) {
            // Add domain part
            String domain = Kandy.getSession().getKandyDomain().getName();
            if (domain != null) {
                uri = uri + "@" + domain;
                KandyLog.d(TAG, "normalized: uri: " + uri);
            }
        }
        
        return uri;
    }

    /**
     * Returns the type of this record
     * 
     * @return the type of this record
     */
    public KandyRecordType getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KandyRecord").append(" ").append("[");
        sb.append("uri=").append(uri).append(" type=").append(type).append("]");
        return sb.toString();
    }

    /**
     * Equality uses uri and type only, and userName and domain follow from the uri. The same uri
     * as CONTACT and as GROUP gives two unequal records.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain KandyRecord.
        if (getClass() != obj.getClass()) {
            return false;
        }
        KandyRecord other = (KandyRecord) obj;
        if (uri == null) {
            if (other.uri != null) {
                return false;
            }
        } else if (!uri.equals(other.uri)) {
            return false;
        }
        return type == other.type;
    }

    @Override
    public int hashCode() {
        int result = (uri == null) ? 0 : uri.hashCode();
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

}
