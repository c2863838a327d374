package evnora.trackmycar.fragments.dialogfragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import evnora.trackmycar.R;
import evnora.trackmycar.activities.Home;
import evnora.trackmycar.tools.ImageProcessing;

import java.io.IOException;

/***
 * The ViewImage fragment displays the image attached to the car and allows the user to perform
 * basic actions on it. They can either delete it from local storage, or they can retake a
 * picture, which forwards them to the Camera app to overwrite the existing image.
 */
public class ViewImage extends DialogFragment {
    private Button mBtnOkay, mBtnDelete, mBtnRetake;
    private Bitmap mFinalImage; //The image that will be set to the view.
    private ImageView mAttachedImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can be closed only with its buttons, not with the back key or an outside tap.
        setCancelable(false);
        mFinalImage = null;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialogfragment_view_image, container, false);

        mAttachedImage = (ImageView)view.findViewById(R.id.imgAttachedImage);
        mBtnDelete = (Button)view.findViewById(R.id.btnDiscardImage);
        mBtnRetake = (Button)view.findViewById(R.id.btnRetakeImage);
        mBtnOkay = (Button)view.findViewById(R.id.btnOkAttachImage);

        String imagePath = ImageProcessing.getFilePath(getActivity());
        // When the file is missing or cannot be decoded this gives null, and no image is shown.
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        try{
            //Occasionally, there can be rotation problems with potential images when taken from
            //the native camera.
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            // Only a 90 degree tag is corrected; other orientations are shown unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // Creates a new bitmap even when rotate is 0; this is the one handed to Home on
            // retake.
            mFinalImage = image == null ? null : Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
            mAttachedImage.setImageBitmap(mFinalImage);
        } catch (IOException e){
            //If an exception occurs, simply do nothing and display the image as it is returned.
            mAttachedImage.setImageBitmap(image);
        }

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageProcessing.deleteExternalStoragePrivateFile(getActivity());
                ((Home)getActivity()).checkForExistingImage();
                Answers.getInstance().logCustom(new CustomEvent(getString(R.string.PictureEvent))
                        .putCustomAttribute("Action", "Delete"));
                dismiss();
            }
        });
        mBtnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent(getString(R.string.PictureEvent))
                        .putCustomAttribute("Action", "Re-take"));
                // Dismissing first is fine because getActivity and getContext stay valid while the
                // click handler runs.
                dismiss();
                Uri photoUri = FileProvider.getUriForFile(getContext(),
                        getActivity().getPackageName() + ".provider", ImageProcessing.getFile(getContext()));
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                ((Home)getActivity()).setTempPic(mFinalImage);
                ((Home)getActivity()).setHadOriginalPicture(true);
                // Started from the activity, not the fragment, so Home's onActivityResult gets
                // this request code.
                getActivity().startActivityForResult(takePictureIntent, ImageProcessing.REQUEST_TAKE_PHOTO);
            }
        });

        mBtnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /***
     * Set the styling of the Dialog Fragment for animations.
     * @param savedInstanceState The previous state of the Dialog Fragment from a previous state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onActivityCreated, or the window
        // throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        //For Animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }
}
