package obnotix.android.shared.saf;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of SAF files that open their streams under the plain names.
 */
public abstract class SafFile extends DocumentFile {

    @Override
    public abstract InputStream openInputStream() throws FileNotFoundException;

    @Override
    public abstract OutputStream openOutputStream() throws FileNotFoundException;

    @Override
    public final InputStream openInputStream2() throws FileNotFoundException {
        return openInputStream();
    }

    @Override
    public final OutputStream openOutputStream2() throws FileNotFoundException {
        return openOutputStream();
    }
}
