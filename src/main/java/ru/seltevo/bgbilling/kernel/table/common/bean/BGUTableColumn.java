/*
 * Describes one table column whose title, width bounds, data name, class name, sort and edit flags
 * and cell renderer JAXB writes as XML attributes through the getters. A column is built in one of
 * two ways: chained setters on an existing instance, or the nested Builder, which fills one held
 * instance and hands it over once on build. The static factory methods are presets for common
 * columns. Each pairs a renderer with widths and a sortable flag, so callers need only supply a
 * title or name where the preset has none.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.table.common.enums.BGUTableCellRenderer;

public class BGUTableColumn
{
    private String title; //Заголовок колонки
    /**
     * All three widths default to -1 when not set, and buildColumnComment passes -1 explicitly for
     * the maximum.
     */
    private int minWidth = -1; //Минимальная ширина колонки
    private int prefWidth = -1; //Предпочтительная ширина колонки
    private int maxWidth = -1; //Максимальная ширина колонки
    private String name; //Значение колонки, для идентификации данных ячейки в строке
    private String className; //Имя класса
    private boolean sortable = false; //Можно ли сортировать колонку
    private boolean editable = false; //Можно ли редактировать данные колонки
    private BGUTableCellRenderer tableCellRenderer = BGUTableCellRenderer.TEXT_LEFT; //Рендерер для представления значений

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    @XmlAttribute
    public int getMinWidth() {
        return minWidth;
    }

    @XmlAttribute
    public int getPrefWidth() {
        return prefWidth;
    }

    @XmlAttribute
    public int getMaxWidth() {
        return maxWidth;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    @XmlAttribute
    public String getClassName() {
        return className;
    }

    @XmlAttribute
    public boolean isSortable() {
        return sortable;
    }

    @XmlAttribute
    public boolean isEditable() {
        return editable;
    }

    @XmlAttribute
    public BGUTableCellRenderer getTableCellRenderer() {
        return tableCellRenderer;
    }

    /**
     * Instance setters return this so calls can be chained, and they can also adjust a column
     * already returned by a factory method or a Builder.
     */
    public BGUTableColumn setTitle(final String title) {
        this.title = title;
        return this;
    }

    public BGUTableColumn setMinWidth(final int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public BGUTableColumn setPrefWidth(final int prefWidth) {
        this.prefWidth = prefWidth;
        return this;
    }

    public BGUTableColumn setMaxWidth(final int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    /**
     * Sets all three bounds to one value; for example setWidth(80) leaves min, pref and max all at
     * 80.
     */
    public BGUTableColumn setWidth(final int width) {
        this.minWidth = width;
        this.prefWidth = width;
        this.maxWidth = width;
        return this;
    }

    public BGUTableColumn setName(final String name) {
        this.name = name;
        return this;
    }

    public BGUTableColumn setClassName(final String className) {
        this.className = className;
        return this;
    }

    public BGUTableColumn setSortable(final boolean sortable) {
        this.sortable = sortable;
        return this;
    }

    public BGUTableColumn setEditable(final boolean editable) {
        this.editable = editable;
        return this;
    }

    public BGUTableColumn setTableCellRenderer(final BGUTableCellRenderer tableCellRenderer) {
        this.tableCellRenderer = tableCellRenderer;
        return this;
    }

    /**
     * The ID column has a fixed width of 80 on all three bounds, reads cell data named "id", is
     * sortable and uses the INTEGER renderer.
     */
    public static BGUTableColumn buildColumnId() {
        return BGUTableColumn.builder()
                .setTitle("ID")
                .setWidth(80, 80, 80)
                .setName("id")
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.INTEGER)
                .build();
    }

    /**
     * Thin wrapper that fixes the left-aligned radio renderer; buildColumnRadioCenter below
     * differs only in passing RADIO_CENTER.
     */
    public static BGUTableColumn buildColumnRadioLeft(final String name) {
        return buildColumnRadio(name, BGUTableCellRenderer.RADIO_LEFT);
    }

    public static BGUTableColumn buildColumnRadioCenter(final String name) {
        return buildColumnRadio(name, BGUTableCellRenderer.RADIO_CENTER);
    }

    /**
     * Builds a sortable column titled "V" with a fixed width of 50. The renderer is taken as given
     * and is not checked to be a radio kind.
     */
    public static BGUTableColumn buildColumnRadio(final String name, final BGUTableCellRenderer renderer) {
        return BGUTableColumn.builder()
                .setTitle("V")
                .setWidth(50, 50, 50)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(renderer)
                .build();
    }

    /**
     * Fixed width of 180 for "period". setSortable(false) only restates the field default.
     */
    public static BGUTableColumn buildColumnPeriod() {
        return BGUTableColumn.builder()
                .setTitle("Период")
                .setWidth(180, 180, 180)
                .setName("period")
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_CENTER)
                .build();
    }

    /**
     * The text presets let width range from 100 to 300 with 200 preferred; this one and
     * buildColumnTextLeft differ only in the alignment renderer.
     */
    public static BGUTableColumn buildColumnTextCenter(final String title, final String name) {
        return BGUTableColumn.builder()
                .setTitle(title)
                .setWidth(100, 200, 300)
                .setName(name)
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_CENTER)
                .build();
    }

    public static BGUTableColumn buildColumnTextLeft(final String title, final String name) {
        return BGUTableColumn.builder()
                .setTitle(title)
                .setWidth(100, 200, 300)
                .setName(name)
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_LEFT)
                .build();
    }

    /**
     * Min and preferred widths are 100, and max is passed as -1, the same value as the unset
     * default.
     */
    public static BGUTableColumn buildColumnComment() {
        return BGUTableColumn.builder()
                .setTitle("Комментарий")
                .setWidth(100, 100, -1)
                .setName("comment")
                .setSortable(false)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_LEFT)
                .build();
    }

    /**
     * Date, decimal and date-time presets are sortable with fixed widths of 120, 150 and 180
     * respectively.
     */
    public static BGUTableColumn buildColumnDate(final String title, final String name) {
        return BGUTableColumn.builder()
                .setTitle(title)
                .setWidth(120, 120, 120)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DATE)
                .build();
    }

    public static BGUTableColumn buildColumnDecimal(final String title, final String name) {
        return BGUTableColumn.builder()
                .setTitle(title)
                .setWidth(150, 150, 150)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DECIMAL)
                .build();
    }

    public static BGUTableColumn buildColumnDateTime(final String title, final String name) {
        return BGUTableColumn.builder()
                .setTitle(title)
                .setWidth(180, 180, 180)
                .setName(name)
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DATE_TIME)
                .build();
    }

    /**
     * The caller's width goes into all three bounds. This is the only preset that sets className:
     * boolean.class.toString() gives "boolean" for a primitive type, with no "class " prefix.
     */
    public static BGUTableColumn buildColumnBoolean(final String title, final String name, final int width) {
        return BGUTableColumn.builder()
                .setTitle(title)
                .setWidth(width, width, width)
                .setName(name)
                .setClassName(boolean.class.toString())
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.BOOLEAN)
                .build();
    }

    /**
     * User name column ranges from 150 to 300 wide with 200 preferred, is sortable and centered.
     */
    public static BGUTableColumn buildColumnUserName() {
        return BGUTableColumn.builder()
                .setTitle("Пользователь")
                .setWidth(150, 200, 300)
                .setName("userName")
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.TEXT_CENTER)
                .build();
    }

    /**
     * Same shape as buildColumnDateTime: 180 fixed, sortable, DATE_TIME renderer, with the title
     * and the name "lastUpdate" fixed.
     */
    public static BGUTableColumn buildColumnLastUpdate() {
        return BGUTableColumn.builder()
                .setTitle("Дата создания/правки")
                .setWidth(180, 180, 180)
                .setName("lastUpdate")
                .setSortable(true)
                .setTableCellRenderer(BGUTableCellRenderer.DATE_TIME)
                .build();
    }

    /**
     * Each call gives a new Builder holding a fresh column, which starts from the field defaults
     * (widths -1, not sortable, not editable, TEXT_LEFT).
     */
    public static BGUTableColumn.Builder builder() {
        return new BGUTableColumn.Builder();
    }

    /**
     * Being nested, the Builder writes the column's private fields directly instead of going
     * through the instance setters.
     */
    public static class Builder {

        /**
         * The column being filled. It is set in the constructor and becomes null once build has
         * run.
         */
        private BGUTableColumn column = null;

        private Builder()
        {
            column = new BGUTableColumn();
        }

        public Builder setTitle(final String title) {
            column.title = title;
            return this;
        }

        /**
         * Takes three separate bounds, unlike the one-argument setWidth on the column itself.
         */
        public Builder setWidth(final int minWidth, final int prefWidth, final int maxWidth) {
            column.minWidth = minWidth;
            column.prefWidth = prefWidth;
            column.maxWidth = maxWidth;
            return this;
        }

        public Builder setMinWidth(final int minWidth) {
            column.minWidth = minWidth;
            return this;
        }

        public Builder setPrefWidth(final int prefWidth) {
            column.prefWidth = prefWidth;
            return this;
        }

        public Builder setMaxWidth(final int maxWidth) {
            column.maxWidth = maxWidth;
            return this;
        }

        public Builder setName(final String name) {
            column.name = name;
            return this;
        }

        public Builder setClassName(final String className) {
            column.className = className;
            return this;
        }

        public Builder setSortable(final boolean sortable) {
            column.sortable = sortable;
            return this;
        }

        public Builder setEditable(final boolean editable) {
            column.editable = editable;
            return this;
        }

        public Builder setTableCellRenderer(final BGUTableCellRenderer tableCellRenderer) {
            column.tableCellRenderer = tableCellRenderer;
            return this;
        }

        /**
         * Returns the held column and clears the reference in finally, so this builder cannot
         * change the returned object afterwards. A second build returns null, and any setter
         * called after build throws NullPointerException on the null column.
         */
        public BGUTableColumn build() {
            try {
                return column;
            }
            finally {
                column = null;
            }
        }

    }

}
