/*
 * TextView that rewrites its own text before each measure, inserting line breaks wherever a line
 * would be wider than the width left after padding, and then measures normally. It uses the size
 * from the previous measure, so the first pass leaves the text unchanged and breaks appear from
 * the second pass on. setAutoSplitEnabled switches the rewriting off.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {

    /**
     *  是否自动分割
     */
    private boolean autoSplitEnabled = true;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置是否自动分割
     */
    public void setAutoSplitEnabled(boolean autoSplitEnabled) {
        this.autoSplitEnabled = autoSplitEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 只有在测量完成后，才计算
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (measuredWidth > 0 && measuredHeight > 0 && autoSplitEnabled){
            // 原文本
            String text = getText().toString();
            Paint paint = getPaint();
            // 计算实际显示文本宽度（单行宽度），使用测量宽度 - 左右Padding值
            float availableWidth = (float)(getMeasuredWidth() - getPaddingLeft() - getPaddingRight());

            // 为了避免换行两次的情况出现（ 原文本就就有换行符，对文件最后一行未换行并不影响，可以不处理），split前，需要去除下换行符
            String[] split = text.replaceAll("\r","").split("\n");

            // 拼接的字符串
            StringBuilder sb = new StringBuilder();

            // 每一行都要重新计算实际显示的文字宽度(当然，值有差异的那一个重新计算)
            float textLineWidth;

            // A source line that fits is copied whole. A longer one is copied character by
            // character with breaks inserted. Every line gets a trailing newline.
            for (String s : split) {
                // 获取每一行内容实际宽度，对比单行最大内容宽度
                if (paint.measureText(s) <= availableWidth) {
                    // 不超出，不需要截取，换行
                    sb.append(s);

                } else {
                    // The running width restarts at zero for each overlong source line.
                    textLineWidth = 0;
                    // 超出截取
                    int length = s.length();
                    for (int j = 0; j != length; j ++ ) {
                        char indexChar = s.charAt(j);
                        // 对每个字符进行计算
                        float ww = paint.measureText(String.valueOf(indexChar));

                        // 如果超出单行宽度，标记当前文本下标
                        if ((textLineWidth += ww ) > availableWidth - ww && textLineWidth > ww) {
                            // A break leaves one character width of slack. With a 100px width and
                            // 10px characters, nine fit and the tenth starts a new line. j--
                            // retries that character on the new line, which takes it even when
                            // it is wider than the slack allows.
                            sb.append("\n");
                            textLineWidth = 0;
                            // 回退当前的计数器，保证下个循环是不变的下标
                            j--;
                        } else {
                            //拼接当前文本的字符
                            sb.append(indexChar);
                        }
                    }
                }
                // 拼接换行
                sb.append("\n");
            }
            // 删除最后一次添加的换行符，防止把末尾增加的换行符算上行数
            if (!text.endsWith("\n")) {
                // Empty text still yields one newline from the loop, so deleting it leaves an
                // empty string and the setText below is skipped. Text that ends in a newline keeps
                // it: "a\n" splits into one element and rebuilds as "a\n".
                sb.deleteCharAt(sb.length() - 1);
            }
            String s1 = sb.toString();
            if (!TextUtils.isEmpty(s1)) {
                // Any non-empty result also centers the text horizontally and vertically,
                // replacing gravity set elsewhere.
                setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                // On the next pass the lines broken here already fit, so they pass through
                // unchanged.
                setText(s1);
            }
        }

        // 从新正常测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
