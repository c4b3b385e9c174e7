/*
 * Bean describing one attribute in an entity spec, with a numeric type code, a history flag and a
 * comment on top of IdTitle. getTypeName turns the code into a display name through
 * EntitySpecAttrType. toTypeMap groups a list of such attributes by type code. The inner Builder
 * fills an existing instance and releases it on build.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class AbstractSpecAttr
	extends IdTitle
{

	private int type;
	private boolean history;
	private String comment;

	@XmlAttribute
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Ignores the instance field and resolves the argument; a code with no matching enum constant
	 * yields the string "unknown".
	 */
	public String getTypeName(int type) {
		return EntitySpecAttrType.optEntitySpecAttrType(type).map(a -> a.getTypeName()).orElse("unknown");
	}

	public String getTypeName() {
		return getTypeName(type);
	}

	@XmlAttribute
	public boolean isHistory()
	{
		return history;
	}

	public void setHistory(boolean history)
	{
		this.history = history;
	}

	@XmlElement
	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Groups by getType() while keeping input order within each group; for example, types [1, 2,
	 * 1] for a, b, c give {1=[a, c], 2=[b]}. A null list throws NullPointerException in the
	 * for-each, and an empty list gives an empty map.
	 */
	public static <A extends AbstractSpecAttr> Map<Integer, List<A>> toTypeMap(final List<A> entitySpecAttrList) {

		final Map<Integer, List<A>> result = new HashMap<Integer, List<A>>();

		A sa;
		List<A> list;

		for(A es : entitySpecAttrList) {
			sa = es;

			list = result.get(sa.getType());
			if(list == null) {
				// Creates the bucket on the first occurrence of a type and stores it before
				// adding, so later items of that type reuse it.
				result.put(sa.getType(), list = new ArrayList<A>());
			}

			list.add(sa);
		}

		return result;
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing AbstractSpecAttr instance besides
	 * the target attr.
	 */
	public class Builder<T extends AbstractSpecAttr> {

		private T attr ;

		protected Builder(T attr) {
			this.attr = attr;
		}

		public Builder<T> setId(final int value) {
			// Writes IdTitle's fields directly instead of going through setters.
			attr.id = value;

			return this;
		}

		public Builder<T> setTitle(final String title) {
			attr.title = title;

			return this;
		}

		public Builder<T> setType(final int type) {
			attr.setType(type);

			return this;
		}

		public Builder<T> setComment(final String comment) {
			attr.setComment(comment);

			return this;
		}

		public Builder<T> setHistory(final boolean history) {
			attr.setHistory(history);

			return this;
		}

		/**
		 * Returns the target and then drops the reference in finally. A second build returns null,
		 * and any setter called after build throws NullPointerException.
		 */
		public T build() {
			try {
				return attr;
			} finally {
				attr = null;
			}

		}
	}

}
