// Stand-in for hootsuite nachos' NachoTextView (chips text view, not served here): a
// MultiAutoCompleteTextView whose tokens become chips (spans over the text, each with its data): a
// picked suggestion becomes a chip holding the adapter's item, a chip terminator turns typed text
// into chips, illegal characters are dropped as typed, and a partly deleted chip goes whole.
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NachoTextView extends MultiAutoCompleteTextView {
    /** Terminator behaviours: chip all text that is not a chip yet, or only the token before it. */
    public static final int BEHAVIOR_CHIPIFY_ALL = 0;
    public static final int BEHAVIOR_CHIPIFY_CURRENT_TOKEN = 1;

    public interface OnChipClickListener {
        void onChipClick(Chip chip, MotionEvent event);
    }

    private final ChipTokenizer tokenizer = new ChipTokenizer();
    private final Map<Character, Integer> terminators = new HashMap<>();
    private String illegalCharacters = "";
    private OnChipClickListener chipClickListener;
    private boolean editing;

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (row == null) {
                    row = getAdapter().getView(position, null, parent);
                }
                Editable text = getText();
                int end = getSelectionEnd();
                text.replace(tokenizer.findTokenStart(text, end), end,
                        tokenizer.terminateToken(firstText(row), getAdapter().getItem(position)));
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editing) {
                    editing = true;
                    tidy(s);
                    editing = false;
                }
            }
        });
    }

    /** The text a suggestion row shows first: the chip's text when it is picked. */
    private static CharSequence firstText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText();
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                CharSequence text = firstText(((ViewGroup) row).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** A picked suggestion is chipped by the item click above, not written as the item's string. */
    @Override
    protected void replaceText(CharSequence text) {
    }

    private void tidy(Editable s) {
        for (Chip chip : s.getSpans(0, s.length(), Chip.class)) {
            int start = s.getSpanStart(chip);
            int end = s.getSpanEnd(chip);
            if (!s.subSequence(start, end).toString().equals(chip.getText().toString())) {
                s.removeSpan(chip);
                s.delete(start, end);
            }
        }
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (illegalCharacters.indexOf(c) >= 0) {
                s.delete(i, i + 1);
            } else if (terminators.containsKey(c) && s.getSpans(i, i + 1, Chip.class).length == 0) {
                s.delete(i, i + 1);
                if (terminators.get(c) == BEHAVIOR_CHIPIFY_ALL) {
                    List<Chip> chips = chips(s);
                    int end = s.length();
                    for (int chip = chips.size(); chip >= 0; chip--) {
                        chipify(s, chip == 0 ? 0 : s.getSpanEnd(chips.get(chip - 1)), end);
                        end = chip == 0 ? 0 : s.getSpanStart(chips.get(chip - 1));
                    }
                } else {
                    chipify(s, tokenizer.findTokenStart(s, i), i);
                }
                return;
            }
        }
    }

    /** Makes the text from start to end, trimmed, a chip without data. */
    private void chipify(Editable s, int start, int end) {
        String token = s.subSequence(start, end).toString().trim();
        if (!token.isEmpty()) {
            s.replace(start, end, tokenizer.terminateToken(token, null));
        }
    }

    public void setIllegalCharacters(char... characters) {
        illegalCharacters = new String(characters);
    }

    public void addChipTerminator(char character, int behavior) {
        terminators.put(character, behavior);
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        chipClickListener = listener;
    }

    public ChipTokenizer getChipTokenizer() {
        return tokenizer;
    }

    public List<Chip> getAllChips() {
        return chips(getText());
    }

    /** The chips in the order they stand in the text. */
    private static List<Chip> chips(final Spanned text) {
        List<Chip> chips = new ArrayList<>(Arrays.asList(text.getSpans(0, text.length(), Chip.class)));
        chips.sort(new Comparator<Chip>() {
            @Override
            public int compare(Chip a, Chip b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return chips;
    }

    /** Chips here stand in the text's own lines and need no room of their own: lays the view out again. */
    public void updatePadding() {
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && chipClickListener != null && isEnabled()) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            Chip[] chips = getText().getSpans(offset, offset, Chip.class);
            if (chips.length != 0) {
                chipClickListener.onChipClick(chips[0], event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Tokens are the text between chips; a chip is followed by a space. */
    public static class ChipTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = 0;
            if (text instanceof Spanned) {
                for (Chip chip : ((Spanned) text).getSpans(0, cursor, Chip.class)) {
                    start = Math.max(start, Math.min(cursor, ((Spanned) text).getSpanEnd(chip)));
                }
            }
            while (start < cursor && text.charAt(start) == ' ') {
                start++;
            }
            return start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int end = text.length();
            if (text instanceof Spanned) {
                for (Chip chip : ((Spanned) text).getSpans(cursor, text.length(), Chip.class)) {
                    end = Math.max(cursor, Math.min(end, ((Spanned) text).getSpanStart(chip)));
                }
            }
            return end;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return terminateToken(text, null);
        }

        /** The token as a chip holding data, followed by a space. */
        public CharSequence terminateToken(CharSequence text, Object data) {
            SpannableString chip = new SpannableString(text + " ");
            chip.setSpan(new Chip(text, data), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return chip;
        }
    }
}
