package dalnorix;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from what is typed into the input dialog. It runs before the length filter, so the
 * length limit counts only the characters that stay.
 */
public class CEmojiFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		StringBuilder kept = new StringBuilder();
		boolean bDropped = false;
		for (int i = start; i < end; )
		{
			int codePoint = Character.codePointAt(source, i);
			int iCount = Character.charCount(codePoint);
			if (isEmoji(codePoint))
			{
				bDropped = true;
			}
			else
			{
				kept.append(source, i, i + iCount);
			}
			i += iCount;
		}
		// null keeps the source as it is
		return bDropped ? kept : null;
	}

	// pictographs, emoticons and the symbols beside them, dingbats, technical symbols and the
	// symbols-and-arrows block, the keycap mark and the tags of subdivision flags, and the joiner
	// and variation selector that glue emoji sequences together
	private static boolean isEmoji(int codePoint)
	{
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| (codePoint >= 0xE0020 && codePoint <= 0xE007F)
				|| codePoint == 0x20E3 || codePoint == 0x200D || codePoint == 0xFE0F;
	}
}
