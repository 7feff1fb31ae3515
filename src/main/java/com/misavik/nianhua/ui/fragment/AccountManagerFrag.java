/*
 * Lets a signed-in user view and edit their profile (avatar, nickname, sex, phone, signature) and
 * log out. bindViews reads the session User and fills each row. onClick opens a dialog for the
 * tapped row, and each accepted value goes to updateUserField, whose success callback writes it to
 * the session User, the row's TextView and the saved session. Avatar picking goes out to the image
 * picker and comes back through onActivityResult, which crops and encodes the image before
 * uploadAvatar sends it. Every request carries the stored token, and logout clears the session
 * before opening the login screen.
 */
package com.misavik.nianhua.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.imagepicker.ImagePickerLauncher;

import session.SessionManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.misavik.base.TemplateBaseFragment;
import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.bean.BaseServerResponse;
import com.misavik.nianhua.ui.bean.Request;
import com.misavik.nianhua.ui.bean.UpLoadImg;
import com.misavik.nianhua.ui.bean.User;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.util.BitmapUtil;
import com.misavik.nianhua.util.UserPreferences;
import com.misavik.widget.CustomDialog;
import com.misavik.widget.InputDialog;

import image.ImageLoader;

import network.RequestFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountManagerFrag extends
        TemplateBaseFragment implements View.OnClickListener{

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int MODE_CROP = 2;
    private View avatarLayout;
    private ImageView avatarImage;
    private ImageView narrowIcon;
    private View nicknameLayout;
    private TextView nicknameText;
    private View sexLayout;
    private TextView sexText;
    private View phoneLayout;
    private TextView phoneText;
    private View signatureLayout;
    private TextView signatureText;
    private TextView logoutText;
    private ArrayList<String> pathList;
    /**
     * Session user captured once in bindViews; the dialogs take their starting text from it, while
     * the response callbacks fetch the session user again before changing it.
     */
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_manager;
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
    }

    private void bindViews(View view) {
        // Without a session user there is nothing to show, so the fragment toasts and closes; the
        // early return matters because every line below dereferences user.
        user = SessionManager.getInstance().getUser();
        if (user == null) {
            TemplateBaseActivity.showToast(R.string.user_info_nil);
            finishWithoutResult();
            return;
        }

        avatarLayout = view.findViewById(R.id.rlAvatar);
        // The row and its value text both get this fragment as click listener, and onClick treats
        // either id as the same action; the same pairing repeats for each row below.
        avatarLayout.setOnClickListener(this);
        avatarImage = (ImageView) view.findViewById(R.id.user_avatar);
        ImageLoader.getInstance().loadEmptyPhotoCircle(getActivity(),user.getAvatar(),avatarImage);

        narrowIcon = (ImageView) view.findViewById(R.id.iv_narrow);

        nicknameLayout = view.findViewById(R.id.rlNickName);
        nicknameLayout.setOnClickListener(this);
        nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
        nicknameText.setText(user.getNickname());
        nicknameText.setOnClickListener(this);

        sexLayout = view.findViewById(R.id.rlSex);
        sexLayout.setOnClickListener(this);
        sexText = (TextView) view.findViewById(R.id.tv_sex);
        sexText.setText(user.getSex());
        sexText.setOnClickListener(this);

        phoneLayout = view.findViewById(R.id.rlPhone);
        phoneLayout.setOnClickListener(this);
        phoneText = (TextView) view.findViewById(R.id.tv_phone);
        phoneText.setText(user.getTel());
        phoneText.setOnClickListener(this);

        signatureLayout = view.findViewById(R.id.rlSignatur);
        signatureLayout.setOnClickListener(this);
        signatureText = (TextView) view.findViewById(R.id.tv_signatur);
        signatureText.setText(user.getFeeling());
        signatureText.setOnClickListener(this);

        // Logout has no surrounding row listener, so only a tap on this text opens the confirm
        // dialog.
        logoutText = (TextView) view.findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);
    }

    /**
     * Sends the uid and stored token to the logout endpoint. Only a non-null success response
     * clears the session user, starts LoginUI and finishes this screen. A failed response shows
     * the server's error text and a network error shows the network message, and in both cases the
     * session stays as it was.
     */
    private void logout(int uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", UserPreferences.getInstance().getToken());
        TypeToken<BaseServerResponse<Object>> type = new TypeToken<BaseServerResponse<Object>>() {
        };
        RequestFactory.requestPlain(Request.LOGOUT, params, type, new Response.Listener<BaseServerResponse<Object>>() {
                    @Override
                    public void onResponse(BaseServerResponse<Object> response) {
                        if (response != null && response.isSuccess()) {
                            SessionManager.getInstance().clearUser();
                            Intent intent = new Intent(getActivity(),LoginUI.class);
                            startActivity(intent);
                            finishWithoutResult();
                        } else {
                            TemplateBaseActivity.showToast(getErrorMessage(response));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TemplateBaseActivity.showNetworkError(error);
                    }
                }
        );
    }


    /**
     * Dispatches on the tapped view id: logout asks for confirmation, the avatar row launches the
     * picker, and each text row opens an InputDialog whose accepted value is passed to
     * updateUserField.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_logout) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("确定退出登录吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The user is read from the session again when the user confirms,
                                // not taken from the field, and a null result stops the logout
                                // with a toast.
                                final User user = SessionManager.getInstance().getUser();
                                if (user == null) {
                                    TemplateBaseActivity.showToast(R.string.user_info_nil);
                                } else {
                                    logout(user.getUid());
                                }
                            }
                        });

            builder.setNegativeButton("取消", null);
            builder.create().show();
        }  else if (v.getId() == R.id.rlAvatar) {
            // The picked image comes back through onActivityResult, which only acts on
            // ImagePickerLauncher.REQUEST_CODE.
            ImagePickerLauncher.getInstance().startPickerSmall(this);
        } else if (v.getId() == R.id.tv_nickname || v.getId() == R.id.rlNickName) {
            InputDialog.Builder builder = new InputDialog.Builder(getActivity());
            builder.setTitle(R.string.edit_nickname);
            builder.setContent(user.getNickname());
            // MODE_INPUT is free text and reports through OnInputListener. The sex dialog below
            // uses MODE_CHOOSE with OnChooseListener instead.
            builder.setMode(InputDialog.MODE_INPUT);
            builder.setOnInputListener(new InputDialog.Builder.OnInputListener() {
                @Override
                public void onInput(String value) {
                    // Empty input is rejected here with a toast and never reaches the server. The
                    // code passed to updateUserField picks the field: 1 nickname, 2 phone, 3
                    // signature, 4 sex.
                    if (TextUtils.isEmpty(value)) {
                        TemplateBaseActivity.showToast(R.string.nickname_nil);
                    } else {
                        updateUserField(1, value);
                    }
                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.tv_phone || v.getId() == R.id.rlPhone) {
            InputDialog.Builder builder = new InputDialog.Builder(getActivity());
            builder.setTitle(R.string.edit_tel);
            builder.setContent(user.getTel());
            builder.setMode(InputDialog.MODE_INPUT);
            builder.setOnInputListener(new InputDialog.Builder.OnInputListener() {
                @Override
                public void onInput(String value) {
                    if (TextUtils.isEmpty(value)) {
                        TemplateBaseActivity.showToast(R.string.tel_nil);
                    } else {
                        updateUserField(2, value);
                    }
                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.tv_signatur || v.getId() == R.id.rlSignatur) {
            InputDialog.Builder builder = new InputDialog.Builder(getActivity());
            builder.setTitle(R.string.edit_signature);
            builder.setContent(user.getFeeling());
            builder.setMode(InputDialog.MODE_INPUT);
            builder.setOnInputListener(new InputDialog.Builder.OnInputListener() {
                @Override
                public void onInput(String value) {
                    if (TextUtils.isEmpty(value)) {
                        TemplateBaseActivity.showToast(R.string.feeling_nil);
                    } else {
                        updateUserField(3, value);
                    }
                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.tv_sex || v.getId() == R.id.rlSex) {
            InputDialog.Builder builder = new InputDialog.Builder(getActivity());
            builder.setTitle(R.string.choose_sex);
            // No setContent call is made for the sex dialog, so unlike the text rows it is not
            // given the current value.
            builder.setMode(InputDialog.MODE_CHOOSE);
            builder.setOnChooseListener(new InputDialog.Builder.OnChooseListener() {

                @Override
                public void onChoose(String value) {
                    if (TextUtils.isEmpty(value)) {
                        TemplateBaseActivity.showToast(R.string.sex_nil);
                    } else {
                        updateUserField(4, value);
                    }
                }
            });
            builder.create().show();
        }

    }

    /**
     * Maps a field code to its request parameter and endpoint, then adds the token. For example
     * updateUserField(1, "abc") posts {nickname: "abc", token: ...} to UPDATE_NICKNAME, and a
     * success sets the nickname on the session user and in nicknameText. type and value are final
     * because the response callback reads them.
     */
    private void updateUserField(final int type, final String value) {
        Map<String, Object> params = new HashMap<>();
        String url = null;
        if (type == 1) {
            params.put("nickname", value);
            url = Request.UPDATE_NICKNAME;
        } else if (type == 2) {
            params.put("phone", value);
            url = Request.UPDATE_PHONE;
        } else if (type == 4) {
            params.put("sex", value);
            url = Request.UPDATE_SEX;
        } else if (type == 3) {
            params.put("feeling", value);
            url = Request.UPDATE_FEELING;
        }
        params.put("token", UserPreferences.getInstance().getToken());

        TypeToken<BaseServerResponse<Object>> responseType = new TypeToken<BaseServerResponse<Object>>() {
        };

        RequestFactory.requestPlain(url, params, responseType, new Response.Listener<BaseServerResponse<Object>>() {
                    @Override
                    public void onResponse(BaseServerResponse<Object> response) {
                        // Local state changes only after the server confirms. The session User is
                        // changed first, then the on-screen text, then the saved session, so a
                        // failed request leaves both screen and saved session on the old value.
                        if (response != null && response.isSuccess()) {
                            User user = SessionManager.getInstance().getUser();
                            switch (type) {
                                case 1:
                                    user.setNickname(value);
                                    nicknameText.setText(value);
                                    break;
                                case 2:
                                    user.setTel(value);
                                    phoneText.setText(value);
                                    break;
                                case 4:
                                    user.setSex(value);
                                    sexText.setText(value);
                                    break;
                                case 3:
                                    user.setFeeling(value);
                                    signatureText.setText(value);
                                    break;
                            }
                            // Saving after the switch persists the one changed field, so later
                            // session reads return the new value.
                            SessionManager.getInstance().saveUser(user);
                        } else {
                            TemplateBaseActivity.showToast(getErrorMessage(response));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TemplateBaseActivity.showNetworkError(error);
                    }
                }
        );
    }

    /**
     * Posts the JPEG data URI built in onActivityResult together with the token. The server
     * replies with an UpLoadImg whose avatar URL replaces the shown image and the session user's
     * avatar, which is then saved.
     */
    private void uploadAvatar(String avatar) {
        Map<String, Object> params = new HashMap<>();
        params.put("avatar", avatar);
        params.put("token", UserPreferences.getInstance().getToken());
        TypeToken<BaseServerResponse<UpLoadImg>> type = new TypeToken<BaseServerResponse<UpLoadImg>>() {
        };
        RequestFactory.requestPlain(Request.UPLOADIMG, params, type, new Response.Listener<BaseServerResponse<UpLoadImg>>() {
                    @Override
                    public void onResponse(BaseServerResponse<UpLoadImg> response) {
                        // data must be present because its avatar URL is read. A success with null
                        // data goes to the else branch and shows the error text, while a success
                        // with an empty URL changes nothing and shows no message.
                        if (response != null && response.isSuccess() && response.data != null) {
                            String imgUrl = response.data.getAvatar();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                ImageLoader.getInstance().loadAvatar(getActivity(),imgUrl,avatarImage);
                                User user = SessionManager.getInstance().getUser();
                                user.setAvatar(imgUrl);
                                SessionManager.getInstance().saveUser(user);
                            }
                        } else {
                            TemplateBaseActivity.showToast(getErrorMessage(response));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TemplateBaseActivity.showNetworkError(error);
                    }
                }
        );
    }


    /**
     * Acts only when the picker returns items for the launcher's request code with non-null data;
     * any other result ends after the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 图片选择器返回选中的图片
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == ImagePickerLauncher.REQUEST_CODE) {
            // Only the first picked image is used.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            ImageItem item = images.get(0);
            // If the picked file can't be decoded, nothing is uploaded and the user gets no message.
            Bitmap decoded = BitmapUtil.decodeLargeImage(item.path);
            Bitmap bitmap = decoded != null ? BitmapUtil.cropToSquare(decoded) : null;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (bitmap != null){
                bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.IMAGE_QUALITY, byteArrayOutputStream);// 把压缩后的数据存放到baos中

                // Base64.DEFAULT wraps the encoded output into lines. The data-URI prefix added
                // below marks the payload as Base64 JPEG.
                String encodedBase64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));

                uploadAvatar("data:image/jpeg;base64," + encodedBase64);
            }
        }
    }
}
