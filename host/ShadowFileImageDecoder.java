// The host's part, not the app's: Robolectric's legacy graphics leaves SDK 35's file-descriptor
// ImageDecoder unimplemented, so MediaStore.Images.Media.insertImage(path) could not decode an image
// file that a device decodes. This decodes the file through Robolectric's stream decoder instead.
// Registered for every run in src/test/resources/robolectric.properties.
package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 35)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
    }
}
