/*
 * Builds the login screens' text and input behaviour, and none of it keeps state between calls.
 * The protocol notices join styled segments into one CharSequence. Their clickable spans call
 * LoginService.openProtocolPage with a numeric type: 1 for the user agreement, 5 for the privacy
 * policy, and 2 to 4 for the carrier terms. The EditText helpers change the font size depending on
 * whether the field is empty, refill a phone number saved in SpUtils, and group phone digits
 * 3-4-4. formatPhoneNumber is the shared core of both formatPhoneInput and watchPhoneFormat.
 */
package com.norvarel.open.biz.login.ui.helper;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarel.framework.core.utils.KeyboardUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.open.biz.login.fastlogin.FastLoginManager;
import com.norvarel.open.biz.login.ui.R;
import com.norvarel.open.biz.login.ui.widget.span.StyledStringBuilder;

public class LoginViewHelper {
    /**
     * 设置用户协议
     */
    public static void setLoginProtocolText(TextView tv, String originText) {
        // The configured title is put inside the first link label. The originText parameter is not
        // read.
        String protocolName = LoginHelper.getUiConfig().getTitle();
        // Each link's updateDrawState sets the link colour again and turns off the underline that
        // ClickableSpan draws by default. Without it, the links would show underlined in the
        // paint's default link colour.
        CharSequence text = StyledStringBuilder.builder()
                .text("登录表示同意").setTextSize(11).setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_txt))
                .text("「" + protocolName + "用户协议」").setTextSize(11).setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_url)).setClickable(
                        tv, new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                LoginHelper.getLoginService().openProtocolPage(widget.getContext(), 1, null);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(tv.getContext().getResources().getColor(R.color.login_protocol_url));
                                ds.setUnderlineText(false);
                            }
                        })
                .text("和").setTextSize(11).setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_txt))
                .text("「隐私政策」").setTextSize(11).setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_url)).setClickable(
                        tv, new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                LoginHelper.getLoginService().openProtocolPage(widget.getContext(), 5, null);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(tv.getContext().getResources().getColor(R.color.login_protocol_url));
                                ds.setUnderlineText(false);
                            }
                        }
                ).build();

        tv.setText(text);
    }

    /**
     * The operator code from FastLoginManager chooses the carrier terms label. Any code other than
     * cmcc, cucc or ctcc leaves the label as the empty string it starts with.
     */
    public static void setCarrierProtocolText(TextView tv, String originText) {
        String protocolName = "";
        String operator = FastLoginManager.getInstance().getOperatorType();
        switch (operator) {
            case "cmcc":
                protocolName = "「中国移动认证服务条款」";
                break;
            case "cucc":
                protocolName = "「中国联通认证服务条款」";
                break;
            case "ctcc":
                protocolName = "「中国电信认证服务条款」";
                break;
            default:
                break;
        }
        String title = LoginHelper.getUiConfig().getTitle();

        CharSequence s = StyledStringBuilder.builder().text("登录表示同意").setTextSize(11)
                .setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_txt)).text(protocolName).setTextSize(11)
                .setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_url)).setClickable(tv, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The same operator value chosen earlier is mapped to a page type when the
                        // link is clicked: cmcc→2, cucc→3, ctcc→4. Any other code keeps -1, and -1
                        // is still passed to openProtocolPage.
                        int type = -1;
                        switch (operator) {
                            case "cmcc":
                                type = 2;
                                break;
                            case "cucc":
                                type = 3;
                                break;
                            case "ctcc":
                                type = 4;
                                break;
                            default:
                                break;
                        }
                        LoginHelper.getLoginService().openProtocolPage(widget.getContext(), type, null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(tv.getContext().getResources().getColor(R.color.login_protocol_url));
                        ds.setUnderlineText(false);
                    }
                }).text("\n").text("「" + title + "用户协议」").setTextSize(11)
                .setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_url)).setClickable(tv, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LoginHelper.getLoginService().openProtocolPage(widget.getContext(), 1, null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(tv.getContext().getResources().getColor(R.color.login_protocol_url));
                        ds.setUnderlineText(false);
                    }
                })
                .text("和").setTextSize(11).setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_txt))
                .text("「隐私政策」").setTextSize(11).setTextColor(tv.getContext().getResources().getColor(R.color.login_protocol_url))
                .setClickable(tv, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LoginHelper.getLoginService().openProtocolPage(widget.getContext(), 5, null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(tv.getContext().getResources().getColor(R.color.login_protocol_url));
                        ds.setUnderlineText(false);
                    }
                })
                .build();

        tv.setText(s);
    }

    /**
     * Does nothing when editText is null. Null or empty text gets textSizeNull, and any other text
     * gets textSizeNotNull. Both values are in TextView.setTextSize's default unit, sp.
     */
    public static void setTextSizeByContent(EditText editText, CharSequence text, int textSizeNull, int textSizeNotNull) {
        if (editText != null) {
            if (TextUtils.isEmpty(text)) {
                editText.setTextSize(textSizeNull);
            } else {
                editText.setTextSize(textSizeNotNull);
            }
        }

    }

    /**
     * Before every edit the size is reset to textSizeNull, and onTextChanged then sets it from the
     * new content. So a cleared field ends at textSizeNull and a field with any content ends at
     * textSizeNotNull.
     */
    public static void watchTextSize(EditText editText, int textSizeNull, int textSizeNotNull) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                if (editText != null) {
                    editText.setTextSize(textSizeNull);
                }
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (editText != null) {
                    if (TextUtils.isEmpty(s)) {
                        editText.setTextSize(textSizeNull);
                    } else {
                        editText.setTextSize(textSizeNotNull);
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    /**
     * Reads "key_telephone" from SpUtils, with "" as the default. Only a non-empty saved number
     * replaces the field's text. The cursor moves to the end whenever the field holds text,
     * whether that text was restored or already there. When isLayout is true, the field also takes
     * focus and the soft keyboard is shown.
     */
    public static void fillSavedPhone(Context context, EditText editText, boolean isLayout) {
        final String telephone = (String) SpUtils.getValue(context, "key_telephone", "");
        if (editText != null) {
            if (!TextUtils.isEmpty(telephone)) {
                editText.setText(telephone);
            }
            final CharSequence text = editText.getText();
            if (text != null && text.length() > 0) {
                editText.setSelection(text.length());
            }

            if (isLayout) {
                editText.requestFocus();
                KeyboardUtils.showKeyboard(editText);
            }
        }

    }

    /**
     * Writes the formatted text back only when it differs from the input, then moves the cursor to
     * the end. setText fires the field's watchers again, but on that second pass the text is
     * already formatted, so the equality check stops the loop. For example, "13812345678" becomes
     * "138 1234 5678".
     */
    public static void formatPhoneInput(EditText phoneView, CharSequence s) {
        String phoneContent = s.toString();
        if (phoneContent.length() != 0) {
            String phone = formatPhoneNumber(phoneContent);
            Log.i("PhoneContent", phone + "------" + phoneContent);

            if (!phone.equals(phoneContent)) {
                phoneView.setText(phone);
                phoneView.setSelection(phone.length());
            }
        }
    }

    /**
     * Runs the same formatting as formatPhoneInput inside onTextChanged. Calling setText here
     * re-enters this watcher once, and that inner pass finds the text unchanged and returns.
     * Moving the cursor to the end means an edit in the middle of the number leaves the caret at
     * the end.
     */
    public static void watchPhoneFormat(EditText phoneView) {
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Phone", s + "-" + start + "-" + before + "-" + count);
                String phoneContent = s.toString();
                if (phoneContent.length() != 0) {
                    String phone = formatPhoneNumber(phoneContent);
                    Log.i("PhoneContent", phone + "------" + phoneContent);

                    if (!phone.equals(phoneContent)) {
                        phoneView.setText(phone);
                        phoneView.setSelection(phone.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("before-Phone", s + "-" + start + "-" + after + "-" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("after-Phone", s.toString());
            }
        });
    }

    /**
     * From API 24 the two-argument fromHtml is used with FROM_HTML_MODE_LEGACY. Older devices use
     * the one-argument form, which API 24 deprecated.
     */
    public static void setHtmlText(TextView textView, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText((Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)));
        } else {
            textView.setText((Html.fromHtml(text)));
        }
    }

    /**
     * Removes ASCII spaces, then groups the digits 3-4-4. Up to 3 characters stay as they are
     * ("138"). From 4 to 7 characters there is one split ("1381234" → "138 1234"). From 8 to 11
     * there are two splits. Anything past the 11th character is dropped, so "1381234567890"
     * becomes "138 1234 5678".
     */
    public static String formatPhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.replace(" ", "");

        int length = phoneNumber.length();
        if (length > 3) {
            if (length <= 7) {
                phoneNumber = phoneNumber.substring(0, 3).concat(" ").concat(phoneNumber.substring(3));
            } else if (length <= 11) {
                phoneNumber = phoneNumber.substring(0, 3).concat(" ").concat(phoneNumber.substring(3, 7))
                        .concat(" ").concat(phoneNumber.substring(7));
            } else {
                phoneNumber = phoneNumber.substring(0, 3).concat(" ").concat(phoneNumber.substring(3, 7))
                        .concat(" ").concat(phoneNumber.substring(7, 11));
            }
        }

        return phoneNumber;
    }
}
