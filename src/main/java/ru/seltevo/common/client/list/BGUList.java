package ru.seltevo.common.client.list;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;

import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Idable;

/**
 * Версия JList. Поддерживает набор данных с интерфейсом GuiTitlable. Поддержка быстрого поиска
 * по набранному с клавиатуры шаблону.
 */
public class BGUList<I extends GuiTitlable> extends JList<I> {
    private List<I> items = new ArrayList<>();
    private final BGUKeySelectionListener<I> ksl;
    private DefaultListModel<I> defaultListModel;

    public BGUList() {
        this(new ArrayList<I>());
    }

    /**
     * Создать и проинициализировать список.
     * установить список элементов можно методом setData
     */
    public BGUList(List<I> items) {
        // The listener is built before setData because setData calls resetFilter, which uses ksl;
        // it keeps the list passed here, even if setData later replaces items.
        ksl = new BGUKeySelectionListener<>(this, items);
        setData(items);
        addKeyListener(ksl);
        setCellRenderer(new BGListCellRenderer());
    }

    /**
     * Esc is taken over only on a key press while a search pattern is active; otherwise, and for
     * every other key, normal JList handling applies.
     */
    public void processKeyEvent(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                if (ksl.getPattern() != null && keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                    // отобразить полный список по Esc после введённого ранее шаблона
                    ksl.selectionForKey('\u001b');
                    // отобразить всплывающее полное описание
                    ksl.showPatternPopup();
                } else {
                    super.processKeyEvent(keyEvent);
                }
                break;
            default:
                super.processKeyEvent(keyEvent);

        }
    }

    /**
     * Builds a bit mask from the ids of selected Idable items, e.g. ids 0 and 3 give 0b1001 = 9;
     * id bits wrap modulo 64, so ids 64 and above collide with lower ones.
     */
    public long getSelectedMask() {
        List<I> list = getSelectedValuesList();
        long l = 0;
        for (Object obj : list) {
            if (obj instanceof Idable) {
                l |= 1l << ((Idable) obj).getId();
            }
        }
        return l;
    }

    public List<I> getData() {
        return items;
    }

    /**
     * Установить список записей, отображаемых списком
     */
    public void setData(List<I> items) {
        // The list is kept by reference, not copied, so later changes to it show only after the
        // next setData or setFilterList.
        this.items = items;
        // Clears any active pattern first, so a new data set always starts unfiltered.
        resetFilter();
        if (defaultListModel == null) {
            defaultListModel = new DefaultListModel<>();
        }
        // Refills the model from the full list, replacing the model that resetFilter just
        // installed.
        defaultListModel.removeAllElements();
        defaultListModel.addAll(items);
        setModel(defaultListModel);
    }

    /**
     * Отменить ранее установленный фильтр по сочетанию клавиш быстрого поиска
     */
    public void resetFilter() {
        ksl.selectionForKey('\u001b');
        setFilterList(ksl.getPattern());
    }

    /**
     * Установить фильтр и отобразить отфильтрованный список записей
     * Фильтр может не использоваться, если pattern равен null
     *
     * @param pattern шаблон для поиска записей для фильтрации
     */
    public void setFilterList(String pattern) {
        // A fresh model is built on each call rather than the current one being edited, so
        // getModel afterwards returns the filtered copy.
        DefaultListModel<I> defaultListModel2 = new DefaultListModel<>();
        for (I idTitle : items) {
            // The title is lower-cased but the pattern is not, so the pattern has to be lower case
            // already. Items of type BGUListItem that are marked selected always stay visible.
            if (pattern == null
                    || idTitle.getGuiTitle().toLowerCase().contains(pattern)
                    || (idTitle instanceof BGUListItem
                    && ((BGUListItem) idTitle).isSelected())) {
                defaultListModel2.addElement(idTitle);
            }
        }
        defaultListModel = defaultListModel2;
        setModel(defaultListModel);
        // The first row is selected only when the filter leaves something to show.
        if (!defaultListModel.isEmpty()) {
            setSelectedIndex(0);
        }
    }

    /**
     * Установить активную строку по id. Если id не найден активная строка не выбирается.
     */
    public void setSelectedId(int selectedId, boolean shouldScroll) {
        // Searches the full data, not only the filtered rows; if the match is filtered out,
        // setSelectedValue finds nothing to select.
        for (I item : items) {
            if (item instanceof Id && ((Id) item).getId() == selectedId) {
                setSelectedValue(item, shouldScroll);
                break;
            }
        }
    }

    /**
     * Получить текущую модель данных со списком (отфильтрованным)
     */
    @Override
    public DefaultListModel<I> getModel() {
        // Creates the model lazily, since JList may call getModel from its own constructor before
        // this class's fields are set.
        if (defaultListModel == null) {
            defaultListModel = new DefaultListModel<>();
            setModel(defaultListModel);
        }
        return defaultListModel;
    }

    /**
     * @return активный элемент или пустой Optional, если не выбран
     */
    public Optional<I> optSelectedValue() {
        return Optional.ofNullable(super.getSelectedValue());
    }

    class BGListCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Shows the GUI title instead of toString for GuiTitlable values.
            if (value instanceof GuiTitlable && component instanceof JLabel) {
                ((JLabel) component).setText(((GuiTitlable) value).getGuiTitle());
            }


            return component;
        }
    }
}
