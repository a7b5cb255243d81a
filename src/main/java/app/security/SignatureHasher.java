/*
 * Computes a Base64 fingerprint of an installed package's signing certificate. The public methods
 * get the raw SHA-256 digest from computeSignatureDigest and encode it, returning null whenever no
 * digest could be made.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureHasher {

    /**
     * Flags 0 is Base64.DEFAULT, so the 32-byte digest becomes 44 characters followed by a line
     * terminator.
     */
    public static String getSignatureHash(Context context, String packageName){
        return getSignatureHashEncoded(context, packageName, 0);
    }

    public static  String getSignatureHashEncoded(Context context,String packageName,int base64Flags){
        byte[] digest = computeSignatureDigest(context,packageName);
        if(digest == null) return null;
        return Base64.encodeToString(digest,base64Flags);

    }

    // SHA-256 over "<package> <first signature>"; null if the package or algorithm is missing
    private static  byte[] computeSignatureDigest(Context context,String packageName){
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // Only signatures[0] is hashed, so any further signatures on the package do not change the
        // result. trim strips whitespace only from the ends of the joined string.
        sha256.update((packageName +" " + packageInfo.signatures[0].toCharsString()).trim()
        .getBytes(Charset.forName("US-ASCII")));

        return  sha256.digest();
    }

}
