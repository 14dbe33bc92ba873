/*
 * Stand-in for part of the device, which the host lacks: Robolectric on the JVM can't detach a raw
 * file descriptor (ParcelFileDescriptor.detachFd, with which NativeHelper hands files to the
 * engine). This hands over the open file's descriptor number and leaves the Java object without it,
 * as the device does. read() is the engine's side: it reads the part of the file it was given.
 */
package stub.mapengine;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowParcelFileDescriptorDetach extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() {
        // Nothing here checks whether the descriptor is already closed, unlike Android, which
        // throws IllegalStateException there.
        int fd = getFd();
        ReflectionHelpers.setField(getFileDescriptor(), "fd", -1);
        return fd;
    }

    /**
     * Reads what NativeHelper.getFileDescriptor describes as {fd, offset, length}, or null for
     * its empty failure result, and closes the descriptor, which the engine owns.
     */
    static byte[] read(long[] descriptor) {
        if (descriptor.length < 3) {
            return null;
        }
        FileDescriptor fileDescriptor = new FileDescriptor();
        ReflectionHelpers.setField(fileDescriptor, "fd", (int) descriptor[0]);
        try (FileInputStream in = new FileInputStream(fileDescriptor)) {
            in.getChannel().position(descriptor[1]);
            byte[] bytes = new byte[(int) descriptor[2]];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
