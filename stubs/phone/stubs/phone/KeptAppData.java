// Part of the phone stand-in: the app's stored data (its DataStore files) stays in target/phone-data
// between two runs of ./start, as a phone keeps an installed app's data. Robolectric gives each run a
// fresh data folder; this shadow of the app's Application copies the kept files in before the app
// starts, and Phone copies them out when its input ends.
package stubs.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import com.allafen.StoryboardApplication;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(StoryboardApplication.class)
public class KeptAppData extends org.robolectric.shadows.ShadowApplication {
    static final Path KEPT = new File("target/phone-data").toPath();

    @RealObject private StoryboardApplication app;

    @Implementation
    protected void onCreate() {
        copy(KEPT, datastore(app));
        reflector(AppReflector.class, app).onCreate();
    }

    static Path datastore(Context context) {
        return new File(context.getFilesDir(), "datastore").toPath();
    }

    static void copy(Path from, Path to) {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.list(from)) {
            Files.createDirectories(to);
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @ForType(StoryboardApplication.class)
    interface AppReflector {
        @Direct
        void onCreate();
    }
}
