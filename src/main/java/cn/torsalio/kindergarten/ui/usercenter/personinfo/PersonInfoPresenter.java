/*
 * Network side of the profile screen: it loads teacher subjects and a student's relationships,
 * saves birthday and name edits, and uploads a new avatar. Each request goes through AccountApi or
 * UploadApi with a callback whose parser builds the bean that onSuccess casts. Loaded data reaches
 * the screen only while view is non-null, and failure callbacks show nothing apart from the
 * upload's own message. A successful avatar save also rewrites the stored login data, the
 * application role and the activity's role, then broadcasts the new URLs.
 */
package cn.torsalio.kindergarten.ui.usercenter.personinfo;

import android.content.Intent;

import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.bean.RelationShipBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.bean.SubjectListBean;
import cn.torsalio.kindergarten.bean.UpLoadedImage;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.AccountApi;
import cn.torsalio.kindergarten.network.api.UploadApi;
import cn.torsalio.kindergarten.utils.LoginStorage;
import cn.torsalio.kindergarten.utils.ToastUtils;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.listener.UploadListener;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.File;
import java.util.List;

/**
 * 个人信息相关处理逻辑
 *
 */
public class PersonInfoPresenter extends BasePresenter<PersonInfoView> {

    /**
     * Used as the context for account requests, for the toast in saveInfo, for setting its role
     * after an avatar save and for sending the broadcast.
     */
    private BaseActivity activity;

    public PersonInfoPresenter(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * 上传头像
     *
     * @param file
     */
    public void uploadHead(final Role role, File file) {
        // This is a two-step change. The file is uploaded first, and the returned original and
        // thumb URLs are then saved to the account. Both requests go with the application, not
        // the screen, so the view may be gone when they answer.
        UploadApi.getInstance().uploadFile(
                ZjmApplication.getContext(),
                600, file,
                new UploadListener(new OkJsonParser<UpLoadedImage>() {
                }) {

                    @Override
                    public void onFailure(Throwable e) {
                        // With no view attached, a failed upload passes without any message.
                        if (view != null) {
                            view.showMessage("上传失败!");
                        }
                    }

                    @Override
                    public void onUIStart() {
                    }

                    @Override
                    public void onUIProgress(Progress progress) {

                    }

                    @Override
                    public void onUIFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        // The cast relies on the listener's parser producing an UpLoadedImage.
                        UpLoadedImage image = (UpLoadedImage) response;
                        // A refused upload has no picture to save.
                        if (image.getState() != 1) {
                            if (view != null) {
                                view.showMessage(image.getMsg());
                            }
                            return;
                        }
                        // Second step: the returned original and thumb URLs are sent to the
                        // account.
                        saveAvatar(statusCode, image);
                    }

                    public void saveAvatar(int statusCode, final UpLoadedImage image) {
                        // The numeric account id is turned into a string by appending "".
                        AccountApi.getInstance().updatePhoto(
                                ZjmApplication.getContext(),
                                role.getAccountId() + "",
                                image.getOriginal(),
                                image.getThumb(), new OkCallback(new OkJsonParser<BaseResponse>() {
                                }) {

                                    // A failed save step shows nothing, leaves the role unchanged
                                    // and sends no broadcast.
                                    @Override
                                    public void onFailure(Throwable e) {

                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Object response) {
                                        BaseResponse baseResponse = (BaseResponse) response;
                                        onAvatarSaved(statusCode, baseResponse);
                                    }

                                    public void onAvatarSaved(int statusCode, final BaseResponse baseResponse) {
                                        // The server's message is shown before the state is
                                        // checked, so it appears whether or not the change was
                                        // accepted.
                                        if (view != null) {
                                            view.showMessage(baseResponse.getMsg());
                                        }
                                        // A refused change leaves the stored and in-memory role
                                        // as they were.
                                        if (baseResponse.getState() != 1) {
                                            return;
                                        }
                                        try {
                                            // Updates the stored login data and the in-memory role
                                            // for the first role with the same user id, so later
                                            // screens show the new thumbnail. Exceptions here are
                                            // only printed, so the broadcast below still runs.
                                            LoginBean bean = LoginStorage.loadLoginBean(ZjmApplication.getContext());
                                            // A null bean or item list throws inside the try and
                                            // is only printed, and the broadcast still follows.
                                            List<Role> roles = bean.getItems();
                                            for (Role storedRole : roles) {
                                                if (storedRole.getUserId() == (role.getUserId())) {
                                                    // The role passed in is the object given to the
                                                    // application and the activity below, so all three
                                                    // hold the new thumbnail.
                                                    role.setAvatarThumb(image.getThumb());
                                                    storedRole.setAvatarThumb(image.getThumb());
                                                    // The whole bean is saved as soon as the first match
                                                    // is found, and break stops the loop there.
                                                    LoginStorage.saveLoginBean(ZjmApplication.getContext(), bean);
                                                    ZjmApplication.getInstance().setRole(role);
                                                    activity.role = role;
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Other screens learn of the new avatar through the
                                        // "UPDATE_HEAD_URL" broadcast; a refused change returned
                                        // above, so only an accepted one is announced.
                                        Intent intent = new Intent();
                                        intent.setAction("UPDATE_HEAD_URL");
                                        // Receivers read the thumbnail and original URLs from
                                        // these two extras.
                                        intent.putExtra("NEW_HEAD_IMAGE_THUMB",
                                                image.getThumb());
                                        intent.putExtra("NEW_HEAD_IMAGE_ORIGINAL",
                                                image.getOriginal());
                                        activity.sendBroadcast(intent);
                                    }
                                });
                    }

                });
    }

    /**
     * 加载老师科目
     */
    public void loadSubjects() {
        // The response is parsed as a SubjectListBean. On failure nothing is shown and the subject
        // row keeps its previous text.
        AccountApi.getInstance().getSettings(activity, new OkCallback(new OkJsonParser<SubjectListBean>() {
        }) {

            @Override
            public void onSuccess(int statusCode, Object response) {
                SubjectListBean bean = (SubjectListBean) response;
                onSubjectsLoaded(statusCode, bean);
            }

            public void onSubjectsLoaded(int statusCode, SubjectListBean bean) {
                if (view != null) {
                    view.showSubjects(bean);
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * 获取家长的关系信息
     *
     * @param sequence
     */
    public void loadRelationships(String sequence) {
        // sequence is the student sequence from the role, and the reply fills the parent names and
        // birthday.
        AccountApi.getInstance().getStudentInfo(activity, sequence, new OkCallback(new OkJsonParser<RelationShipBean>() {
        }) {

            @Override
            public void onSuccess(int statusCode, Object response) {
                RelationShipBean bean = (RelationShipBean) response;
                onRelationsLoaded(statusCode, bean);
            }

            public void onRelationsLoaded(int statusCode, RelationShipBean message) {
                if (view != null) {
                    view.showRelationships(message);
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * 编辑用户信息
     *
     * @param relationshipId 父母ID
     * @param stuSequence
     * @param type           编辑参数，1为生日，2为姓名
     * @param value
     */
    public void saveInfo(int relationshipId, String stuSequence, int type, long time, String value) {
        // All five arguments are passed through unchanged in a single request, whether it saves a
        // birthday or a name.
        AccountApi.getInstance().updateRelation(activity, relationshipId, stuSequence, type, time, value, new OkCallback(new OkJsonParser<BaseResponse>() {
        }) {

            @Override
            public void onSuccess(int statusCode, Object response) {
                BaseResponse bean = (BaseResponse) response;
                onInfoSaved(statusCode, bean);
            }

            public void onInfoSaved(int statusCode, BaseResponse message) {
                // The server's message is toasted through the activity whatever its state, and
                // even when no view is attached.
                ToastUtils.showToast(activity, message.getMsg());
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

}
