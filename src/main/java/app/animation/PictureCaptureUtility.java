package app.animation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.common.BooleanCallback;
import app.common.Logger2;
import app.ui.Settings2;

public class PictureCaptureUtility {

    public interface ActivityHost {
        Activity getActivity();
        void startActivityForResult(Intent intent, int requestCode);
        void deliverImage(DecodedImage image);
    }

    private static final int IMAGE_SELECT_REQUEST_CODE = 787899;
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 34672;

    public WeakReference<ActivityHost> hostRef;

    public PictureCaptureUtility(ActivityHost host) {
        hostRef = new WeakReference<>(host);
    }


    public static File pendingCaptureFile;

    public static File createImageFile(PictureCaptureUtility instance) throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        try {
            storageDir.mkdirs();
        }
        catch(Throwable t) {
            Log.w("ExternalStorage", "Error trying to ensure " + storageDir, t);
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        pendingCaptureFile = image;
        return image;
    }



    /**
     * Given a media data object with an uri
     * from either onActivityResult or from a camera capture intent, return the corresponding bitmap.
     */
    public static DecodedImage getBitmapFromUri(Uri uri, Context context) {
        Logger2.buffer.write(TAG, ">>getBitmapFromURI");
        if (uri == null) {
            Logger2.logError(TAG, "Could not read image - data did not contain uri");
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);

            return readBitmap(inputStream);
        }
        catch(Exception e) {
            Logger2.logException(TAG, "Could not read image from media data", e);
            return null;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch(Exception e) {
                }
            }
        }
    }

    public static DecodedImage readBitmap(InputStream inputStream) throws IOException {
        final int MAX_STREAM_LENGTH = 5242880; // 5MB
        short rotation = -1;

        int imageWidth, imageHeight;

        BufferedInputStream bis = new BufferedInputStream(inputStream);
        bis.mark(MAX_STREAM_LENGTH);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
        bis.reset();

        // Before loading the data as a bitmap, we look for rotation information in the exif meta data
        bis.mark(MAX_STREAM_LENGTH);
        ImageHeaders.ImageHeaderParser imageHeaderParser = new ImageHeaders.ImageHeaderParser(bis);
        int magic = imageHeaderParser.readUnsignedShort();
        // JPEG start marker, or TIFF byte order mark ("MM" / "II")
        if ((magic & 0xFFD8) == 0xFFD8 || magic == 19789 || magic == 18761) {
            short segmentId = 0;
            byte[] segmentData = null;
            while (true) {
                segmentId = (short)(imageHeaderParser.stream.read() & 0xFF);
                if (segmentId != 255) {
                    Logger2.logWarning("ImageHeaderParser", "Unknown segmentId=" + segmentId);
                    segmentData = null;
                    break;
                }

                short segmentType = (short)(imageHeaderParser.stream.read() & 0xFF);
                if (segmentType == 218) {
                    segmentData = null;
                    break;
                }

                if (segmentType == 217) {
                    Logger2.logWarning("ImageHeaderParser", "Found MARKER_EOI in exif segment");
                    segmentData = null;
                    break;
                }

                int segmentLength = imageHeaderParser.readUnsignedShort() - 2;
                if (segmentType == 225) {
                    segmentData = new byte[segmentLength];
                    int read = imageHeaderParser.stream.read(segmentData);
                    if (read != segmentLength) {
                        Logger2.logWarning("ImageHeaderParser", "Unable to read segment data for type=" + segmentType + " length=" + segmentLength);
                        segmentData = null;
                        break;
                    }

                    break;
                }

                long skipped = imageHeaderParser.stream.skip(segmentLength);
                if (skipped != segmentLength) {
                    Logger2.logWarning("ImageHeaderParser", "Unable to skip enough data for type=" + segmentType);
                    segmentData = null;
                    break;
                }
            }

            short orientation = -1;
            if (segmentData != null && segmentData.length >= 6) {
                String exifString = new String(segmentData, 0, 6);
                if (exifString.equalsIgnoreCase("Exif\u0000\u0000")) {
                    ByteBuffer segmentBuffer = ByteBuffer.wrap(segmentData);
                    segmentBuffer.order(ByteOrder.BIG_ENDIAN);
                    int s = segmentBuffer.getShort(6);

                    ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
                    if (s == 19789) {
                        byteOrder = ByteOrder.BIG_ENDIAN;
                    } else if (s == 18761) {
                        byteOrder = ByteOrder.LITTLE_ENDIAN;
                    } else {
                        Logger2.buffer.write("ImageHeaderParser", "Unknown endianness = " + s);
                    }
                    segmentBuffer.order(byteOrder);
                    final int firstIfdOffsetOffset = 10;
                    int offset = 6 + segmentBuffer.getInt(firstIfdOffsetOffset);
                    int numberOfTags = segmentBuffer.getShort(offset);
                    for (int tagIndex=0; tagIndex < numberOfTags; tagIndex++) {
                        int tagOffset = offset + 12 * tagIndex + 2;
                        short tagType = segmentBuffer.getShort(tagOffset);
                        if (tagType == 274) {
                            short formatCode = segmentBuffer.getShort(tagOffset + 2);
                            if (formatCode < 1 || formatCode > 12) {
                                Logger2.logWarning("ImageHeaderParser", "Got invalid format code = " + formatCode);
                                continue;
                            }

                            int componentCount = segmentBuffer.getInt(tagOffset + 4);
                            if (componentCount < 0) {
                                Logger2.buffer.write("ImageHeaderParser", "Negative tiff component count");
                                continue;
                            }

                            StringBuilder sb = new StringBuilder();
                            sb.append("Got tagIndex=").append(tagIndex).append(" tagType=").append(tagType).append(" formatCode =").append(formatCode).append(" componentCount=").append(componentCount);
                            String message = sb.toString();
                            Logger2.buffer.write("ImageHeaderParser", message);

                            int byteCount = componentCount + ImageHeaders.BYTES_PER_FORMAT[formatCode];
                            if (byteCount > 4) {
                                message = "Got byte count > 4, not orientation, continuing, formatCode=" + formatCode;
                                Logger2.buffer.write("ImageHeaderParser", message);
                                continue;
                            }

                            int tagValueOffset = tagOffset + 8;
                            if (tagValueOffset < 0 || tagValueOffset > segmentBuffer.array().length) {
                                message = "Illegal tagValueOffset=" + tagValueOffset + " tagType=" + tagType;
                                Logger2.buffer.write("ImageHeaderParser", message);
                                continue;
                            }

                            if (byteCount < 0 || byteCount + tagValueOffset > segmentBuffer.array().length) {
                                message = "Illegal number of bytes for TI tag data tagType=" + tagType;
                                Logger2.buffer.write("ImageHeaderParser", message);
                                continue;
                            }

                            orientation = segmentBuffer.getShort(tagValueOffset);
                            break;
                        }
                    }
                }
            }

            rotation = orientation;
        }

        bis.reset();

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = false;

        // Downsample large images by a power of 2
        {
            final int MAX_IMAGE_WIDTH_TO_LOAD = 1024;
            final int MAX_IMAGE_HEIGHT_TO_LOAD = 1024;
            // Calculate inSampleSize
            int sampleSize = 1;
            if (imageHeight > MAX_IMAGE_HEIGHT_TO_LOAD || imageWidth > MAX_IMAGE_WIDTH_TO_LOAD) {
                int halfHeight = imageHeight / 2;
                int halfWidth = imageWidth / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / sampleSize) >= MAX_IMAGE_HEIGHT_TO_LOAD
                        && (halfWidth / sampleSize) >= MAX_IMAGE_WIDTH_TO_LOAD) {
                    sampleSize *= 2;
                }
            }

            decodeOptions.inSampleSize = sampleSize;
        }
        Bitmap b = BitmapFactory.decodeStream(bis, null, decodeOptions);

        // Close the input stream and return bitmap
        bis.close();
        return new DecodedImage(b, rotation);
    }

    /**
     * Requests camera and external storage permissions. If any of them is denied, a snackbar with a
     * button to the settings is shown. The callback is told whether all permissions were granted.
     */
    public void checkPermissionsThen(Activity activity, ViewGroup container, final BooleanCallback callback) {
        SnackbarOnAnyDeniedMultiplePermissionsListener permissionDeniedListener =
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                        .with(container, "We need your permission to select image")
                        .withOpenSettingsButton("Settings")
                        .withCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                            }
                        })
                        .build();

        MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                     PermissionToken token) {
                token.continuePermissionRequest();
            }
        };

        MultiplePermissionsListener composite = new CompositeMultiplePermissionsListener(permissionDeniedListener, permissionListener);
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(composite)
                .check();
    }

    public final void handleCaptureResult(int resultCode, Intent data) {
        String message = ">>handleRequestImageCaptureResult: resultCode=" + resultCode + " data=" + data;
        Logger2.buffer.write(TAG, message);

        DecodedImage decodedImage = null;
        if (resultCode == Activity.RESULT_OK) {
            if (pendingCaptureFile != null) {
                decodedImage = getBitmapFromUri(Uri.fromFile(pendingCaptureFile), Settings2.context);
                String imageFilePath = pendingCaptureFile.getAbsolutePath();

                try {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(imageFilePath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    hostRef.get().getActivity().sendBroadcast(mediaScanIntent);
                }
                catch(Exception e) {
                    Logger2.logException(TAG, "Could not add image to photo gallery", e);
                }
                pendingCaptureFile = null;
            }
        }

        hostRef.get().deliverImage(decodedImage);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        String message = ">>onActivityResult: resultCode=" + resultCode + " data=" + data;
        Logger2.buffer.write(TAG, message);

        try {
            if (requestCode == IMAGE_SELECT_REQUEST_CODE) {
                DecodedImage decodedImage = null;
                if (resultCode == Activity.RESULT_OK) {
                    Activity activity = hostRef.get().getActivity();
                    Logger2.buffer.write(TAG, ">>getBitmapFromMediaData");
                    decodedImage = getBitmapFromUri(data.getData(), activity);
                }

                if (decodedImage != null) {
                    hostRef.get().deliverImage(decodedImage);
                }
            }
            else if (requestCode == IMAGE_CAPTURE_REQUEST_CODE) {
                handleCaptureResult(resultCode, data);
            }
            else {
                Logger2.logWarning(TAG, "WARNING: Got activity result for unknown requestCode=" + requestCode);
            }
        }
        catch(Exception e) {
            Logger2.logException(TAG, "onActivityResult - got exception", e);
        }
    }

    private static final String TAG = "PictureCaptureUtility";


    public void selectImage(Activity activity, ViewGroup container) {
        Logger2.buffer.write(TAG, ">>onSelectImage");
        Settings2.prefsHelper.recordEvent("ImagePicker");
        checkPermissionsThen(activity, container, new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    PictureCaptureUtility.getHost(PictureCaptureUtility.this).startActivityForResult(imagePickerIntent, IMAGE_SELECT_REQUEST_CODE);
                }
            }
        });
    }

    public void takePhoto(Activity activity, ViewGroup container) {
        Logger2.buffer.write(TAG, ">>onTakePhoto");
        Settings2.prefsHelper.recordEvent("Camera");

        checkPermissionsThen(activity, container, new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getHost(PictureCaptureUtility.this).getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile(PictureCaptureUtility.this);
                        } catch (Exception e) {
                            Logger2.logException(TAG, "Could not create a file for image capture", e);
                        }

                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(Settings2.context,
                                    "com.brirolia.mindly.fileprovider",
                                    photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            PictureCaptureUtility.getHost(PictureCaptureUtility.this).startActivityForResult(takePictureIntent, IMAGE_CAPTURE_REQUEST_CODE);
                        } else {
                            Logger2.logError(TAG, "ERROR: Could not create imageFile");
                        }
                    }
                }
            }
        });
    }

    /**
     * Pops up Select image and, on devices with a camera, Take photo under the given button.
     */
    public void showMenuFromView(View anchor, Activity activity, ViewGroup container) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.setOnMenuItemClickListener(new PictureMenuClickListener(this, activity, container));
        menu.getMenu().add(Settings2.localize("Choice.SelectImage", "Select image"));
        if (activity.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            menu.getMenu().add(Settings2.localize("Choice.TakePhoto", "Take photo"));
        }
        menu.show();
    }

    public static ActivityHost getHost(PictureCaptureUtility instance) {
        return instance.hostRef.get();
    }
}
