package Utils;

import java.util.ArrayList;

/** BER-TLV tags as used in data object lists (tag and length, no value), e.g. the log format 9F4F. */
public class Tlv {

	public static class Tag {
		private final int id;

		public Tag(int id) {
			this.id = id;
		}

		/** The tag bytes as a number: 9F02 gives 0x9F02. */
		public int getId() {
			return id;
		}
	}

	public static class TagInfo {
		public final Tag tag;
		private final int length;

		public TagInfo(Tag tag, int length) {
			this.tag = tag;
			this.length = length;
		}

		public int getLength() {
			return length;
		}

		/** Splits a DOL into its entries; returns null for a null list. */
		public static ArrayList<TagInfo> parseList(byte[] dol) {
			if (dol == null) {
				return null;
			}
			ArrayList<TagInfo> list = new ArrayList<TagInfo>();
			int i = 0;
			while (i < dol.length) {
				int id = dol[i++] & 0xFF;
				if ((id & 0x1F) == 0x1F) {
					do {
						id = (id << 8) | (dol[i] & 0xFF);
					} while ((dol[i++] & 0x80) != 0);
				}
				int length = dol[i++] & 0xFF;
				if (length == 0x81) {
					length = dol[i++] & 0xFF;
				}
				list.add(new TagInfo(new Tag(id), length));
			}
			return list;
		}
	}
}
