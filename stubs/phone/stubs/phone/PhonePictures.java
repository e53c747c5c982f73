// Part of the phone stand-in: its camera and gallery apps, and the media store that holds the gallery's
// pictures. install() makes them known as a phone's are (the package manager resolves a camera, a pick
// and a get-content request; content://media answers) and puts a picture of the phone's own into its
// Pictures folder. answer() is what they do with a request that the app sends out: the camera writes a
// plain picture (one solid colour, a camera's size) to the request's EXTRA_OUTPUT, the gallery hands back
// its picture's content:// address; both answer RESULT_OK.
package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.robolectric.android.controller.ContentProviderController;

public final class PhonePictures {
  private static final Uri GALLERY_PICTURE = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);

  private PhonePictures() {}

  /** Installs the camera, the gallery and the media store, and gives the gallery its picture. */
  public static void install(Context context) throws IOException {
    ResolveInfo camera = app("Camera"), gallery = app("Gallery");
    var packages = shadowOf(context.getPackageManager());
    packages.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    packages.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    packages.addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    ContentProviderController.of(new Media()).create(MediaStore.AUTHORITY);
    File picture = galleryPicture();
    if (!picture.exists()) {
      picture.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(picture)) { paint(out, 1600, 1200, 0x1565C0); }
    }
  }

  private static ResolveInfo app(String name) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.applicationInfo = new ApplicationInfo();
    info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "stubs.phone";
    info.activityInfo.name = "stubs.phone." + name;
    return info;
  }

  /** The picture that the gallery holds. */
  public static File galleryPicture() {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery-1.jpg");
  }

  /** A JPEG picture of one colour. */
  private static void paint(OutputStream out, int width, int height, int rgb) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    int[] row = new int[width];
    Arrays.fill(row, rgb);
    for (int y = 0; y < height; y++) image.setRGB(0, y, width, 1, row, 0, width);
    ImageIO.write(image, "jpg", out);
  }

  /** The camera or the gallery answers a request that the requester sent out: says what it did; null if it is for neither. */
  public static String answer(Activity requester, Intent request) throws IOException {
    String action = String.valueOf(request.getAction());
    Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
    if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) && output != null) {
      try (OutputStream out = requester.getContentResolver().openOutputStream(output)) { paint(out, 3264, 2448, 0x2E7D32); }
      shadowOf(requester).receiveResult(request, Activity.RESULT_OK, new Intent());
      return "the camera took a picture into " + output;
    }
    boolean pick = action.equals(Intent.ACTION_PICK) && MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(request.getData());
    if (pick || action.equals(Intent.ACTION_GET_CONTENT) && String.valueOf(request.getType()).startsWith("image/")) {
      shadowOf(requester).receiveResult(request, Activity.RESULT_OK, new Intent().setData(GALLERY_PICTURE));
      return "the gallery gave " + GALLERY_PICTURE;
    }
    return null;
  }

  /** The media store, as far as the gallery's picture goes: its file (the _data column) and its bytes. */
  public static final class Media extends ContentProvider {
    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
      MatrixCursor cursor = new MatrixCursor(columns);
      if (GALLERY_PICTURE.equals(uri)) {
        cursor.addRow(Arrays.stream(columns).map(c -> c.equals(MediaStore.Images.Media.DATA) ? galleryPicture().getPath()
            : c.equals(MediaStore.Images.Media._ID) ? (Object) 1L : null).toArray());
      }
      return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      if (!GALLERY_PICTURE.equals(uri)) throw new FileNotFoundException(uri.toString());
      return ParcelFileDescriptor.open(galleryPicture(), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return GALLERY_PICTURE.equals(uri) ? "image/jpeg" : null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }
}
