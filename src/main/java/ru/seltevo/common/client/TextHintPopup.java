package ru.seltevo.common.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

/**
 * Компонент для отображения всплывающей менюшки для подсказки по вводу текста
 */
public class TextHintPopup implements DocumentListener {

    /**
     * Список с текстом, по которому идет подбор
     */
    protected List<String> data;

    /**
     * Компонента с набираемым текстом на котором всплывет меню
     */
    private final JTextComponent textComponent;

    private final HintPopup popup;

    /**
     * Для текстовых полей с большим кол-вом справочной инфы можно задать ограничение показываемых пунктов в меню, чтобы не тормозило.<br/>
     * По-умолчанию кол-во показываемых пунктов ограничено 30.
     */
    private final int popupItemsLimit;

    public TextHintPopup(JTextComponent textComponent, List<String> data) {
        this(textComponent, data, 30);
    }

    public TextHintPopup(JTextComponent textComponent, List<String> data, int popupItemsLimit) {
        this.textComponent = textComponent;
        this.popupItemsLimit = popupItemsLimit;
        this.popup = new HintPopup();
        this.textComponent.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Arrow keys are intercepted only while the popup is visible; otherwise the text
                // component handles them as usual.
                if (popup.isVisible()) {
                    // при нажатии  клавиши вниз / вверх - выделяем первый/последний пункт меню
                    if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
                        // Keyboard focus moves into the popup so that its own key listener handles
                        // the following arrows and Enter.
                        popup.requestFocus();
                        Component component;
                        if (e.getKeyCode() == KeyEvent.VK_UP) {
                            component = popup.getComponent(popup.getComponentCount() - 1);
                        } else {
                            component = popup.getComponent(0);
                        }
                        if (component != null) {
                            // The selection path must start with the popup itself, followed by the
                            // item, for MenuSelectionManager to highlight the item.
                            MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[]{popup, (MenuElement) component});
                        }
                    }
                }
            }
        });
        // A null list becomes an empty one, so search() never dereferences null and just finds
        // nothing.
        this.data = Objects.requireNonNullElseGet(data, ArrayList::new);
    }

    /**
     * При добавленнии контента в текстовое поле - запускается поиск, в "data" (может быть переопределено) и заполняем pop-up меню
     *
     * @param e
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            search();
        } catch (BadLocationException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Убираем текст - закрываем меню подсказок
     *
     * @param e
     */
    @Override
    public void removeUpdate(DocumentEvent e)  {
        // Any deletion closes the popup without searching again, so the hints only reappear on the
        // next insertion.
        popup.setVisible(false);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // пока просто заглушка
    }

    /**
     * Нужно получить начальную позицию слова под кареткой в текстовом поле<br>
     * Служебный метод
     *
     * @return 
     * @throws BadLocationException
     */
    private int getWordWithCaretStartPosition() throws BadLocationException {
        return Utilities.getWordStart(textComponent, textComponent.getCaretPosition());
    }

    /**
     * Нужно получить конечную позицию слова под кареткой в текстовом поле<br>
     * Служебный метод
     *
     * @return 
     * @throws BadLocationException
     */
    private int getWordWithCaretEndPosition() throws BadLocationException {
        return Utilities.getWordEnd(textComponent, textComponent.getCaretPosition());
    }

    /**
     * Поиск по "data" слова под кареткой и заполнение меню<br>
     * Служебный метод
     *
     * @throws BadLocationException
     */
    private void search() throws BadLocationException {
        // Only the word under the caret is matched, not the whole field, and the match ignores
        // case.
        String searchWord = textComponent.getText().substring(getWordWithCaretStartPosition(), getWordWithCaretEndPosition()).toLowerCase();
        // Words of one or two letters never open the popup and also hide one that is already open.
        if (searchWord.length() > 2) { // пусть искать начинает от трех букв, чтобы запрос не был большим
            Set<String> find = data.parallelStream()
                    .filter(s -> s.toLowerCase().equals(searchWord) || s.toLowerCase().contains(searchWord))
                    .sorted(((o1, o2) -> { // в начале показываем то, что стартует с нужного слова
                        // startsWith is checked on the lowercased entry, so an entry like "Moscow"
                        // for "mos" is moved forward too.
                        return Boolean.compare(!o1.toLowerCase().startsWith(searchWord), !o2.toLowerCase().startsWith(searchWord));
                    }))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            if (Utils.notEmptyCollection(find)) {
                List<String> findResult = new ArrayList<>(find);
                // subList is a view over the copy, which is fine because the copy is not used
                // afterwards. With the default limit, 45 matches become the first 30.
                if (findResult.size() > popupItemsLimit) findResult = findResult.subList(0, popupItemsLimit);
                popup.addItems(findResult);
                showPopup();
            } else {
                popup.setVisible(false); // спрячем меню, тк. нет совпадений для вывода
            }
        } else {
            popup.setVisible(false); // спрячем меню, тк. слово слишком короткое для поиска
        }
    }

    /**
     * Попап с подсказкой. Метод показывающий pop-up menu под кареткой
     *
     * @param popupMenu  - показываемое pop-up menu
     * @throws BadLocationException
     */
    protected void showPopup(HintPopup popupMenu) throws BadLocationException {
        // The popup is anchored just below the caret's line. The y coordinate is the top of the
        // caret rectangle plus its height.
        Rectangle rectangle = textComponent.modelToView(textComponent.getCaretPosition());
        popupMenu.show(textComponent, rectangle.x, rectangle.y + rectangle.height);
        popupMenu.revalidate();
        popupMenu.repaint();
        // Focus goes back to the text field so typing continues there while the popup stays shown.
        textComponent.requestFocus();
    }

    protected void showPopup() throws BadLocationException {
        showPopup(popup);
    }

    public void hidePopup() {
        popup.setVisible(false);
    }


    /**
     * Расширение поведения у pop-up menu.
     */
    public final class HintPopup extends JPopupMenu {

        /**
         * При добавлении пункта меню, ему "навешивается" {@link ActionListener}, выполняющийся при нажатии на данный пункт.
         * Если не задан, используется {@code defaultItemListener}
         */
        private ActionListener customItemListener;

        /**
         * Меню с навигацией по пунктам с клавиатуры
         */
        public HintPopup() {
            this.setBackground(Color.PINK);
            this.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    int selectedIndex = getSelectionModel().getSelectedIndex();
                    int itemsCount = getComponentCount();

                    if (e.getKeyCode() == KeyEvent.VK_UP) { // вверх
                        // Up from the first item, or with nothing selected, wraps to the last
                        // item.
                        if (selectedIndex == -1 || selectedIndex == 0) {
                            getSelectionModel().setSelectedIndex(itemsCount-1);
                        } else {
                            getSelectionModel().setSelectedIndex(--selectedIndex);
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_DOWN) { // вниз
                        // Down from the last item, or with nothing selected, wraps to the first
                        // item.
                        if (selectedIndex == itemsCount-1 || selectedIndex == -1) {
                            getSelectionModel().setSelectedIndex(0);
                        } else {
                            getSelectionModel().setSelectedIndex(++selectedIndex);
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) { // по нажатию "Enter" - заноcим выбранное значение в поле с набираемым текстом
                        MenuElement[] elements = MenuSelectionManager.defaultManager().getSelectedPath();
                        // Index 0 of the path is the popup and index 1 is the chosen item, so at
                        // least two elements are needed.
                        if (elements != null && elements.length > 1) {

                            // событие от выбранного пункта меню
                            ActionEvent actionEvent = new ActionEvent(elements[1].getComponent(), 0, "");

                            // передаем событие своему listener'у, если он задан, иначе defaultItemListener
                            if (customItemListener != null) customItemListener.actionPerformed(actionEvent);
                            else defaultItemListener.actionPerformed(actionEvent);
                        }
                    }
                }
            });
        }

        /**
         * Добавление в меню пунктов для подсказки.
         * При добавлении пункта проставляем {@code addActionListener}
         *
         * @param words  - Список строк, которые становяться пунктами меню
         */
        public void addItems(List<String> words) {
            // Old items are removed on every call, so each search shows only its own results.
            this.removeAll(); // очистить дочерние пункты если они существуют
            if (Utils.isEmptyCollection(words)) return;
            words.forEach(w -> {
                JMenuItem item = new JMenuItem(w);
                // The listener is fixed when an item is created, so setCustomItemListener affects
                // only items added after the call.
                item.addActionListener(customItemListener == null ? defaultItemListener : customItemListener);
                item.setBackground(Color.PINK);
                this.add(item);
            });
        }

        /**
         * Задать свой {@link ActionListener} для пунктов меню
         *
         * @param listener  - {@link ActionListener}
         */
        public void setCustomItemListener(ActionListener listener) {
            this.customItemListener = listener;
        }

        /**
         * Дефолтный {@link ActionListener}: заменяет слово под кареткой текстом выбранного пункта меню
         */
        ActionListener defaultItemListener = e -> {
            Object source = e.getSource();     // источник события - выбранный пункт меню
            if (source instanceof JMenuItem) {
                try {
                    String selectedWord = ((JMenuItem) source).getText(); // получаем текст нажатого пункта, то есть то что будет задействовано как добавляемое
                    if (Utils.notBlankString(selectedWord)) {
                        String allText = textComponent.getText();
                        // The word bounds are taken from the current caret, so only the word the
                        // user was typing gets replaced.
                        int start = getWordWithCaretStartPosition();
                        int end = getWordWithCaretEndPosition();

                        String firstPart = allText.substring(0, start) + selectedWord;
                        String secondPart = allText.substring(end);
                        // setText replaces the whole document and fires the document listeners
                        // again.
                        textComponent.setText(firstPart + secondPart);
                        TextHintPopup.this.popup.setVisible(false); // спрячем меню после выбора
                    }
                } catch (BadLocationException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        };

        @Override
        public void show(Component invoker, int x, int y) {
            // тут можно расширять расположение pop-up menu при показе, но пока этого нет
            super.show(invoker, x, y);
        }

    }

}
