package seltevo.billing.module.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import ru.seltevo.common.Utils;

/**
 * Наследник компонента JTextArea, функциональность которого изменена -
 * добавлен метод <em><strong>setEmptyText()</strong></em>
 * и изменён метод <em><strong>append()</strong></em>.<br><br>
 */
public class BGTextArea extends JTextArea {

	/**
	 * True while the field shows the grey hint text instead of user input; getText then reports an
	 * empty string.
	 */
	private boolean emptyTextFlag = false;
	private String helpText  = "";
	private Font baseFont = null;
	private Color baseColor = null;
	private BGUndoManager undoManager = new BGUndoManager();
	/**
	 * Set by the caret listener once real text differs from the prompt, so the focus handlers stop
	 * swapping the prompt in and out.
	 */
	private boolean doNotShowHelpText;

	/**
	 * Конструктор компонента
	 */
	public BGTextArea() {
		super();
		setup();
		init();
	}

	/**
	 * Конструктор компонента
	 *
	 * @param rows количество рядов
	 * @param columns количество столбцов
	 */
	public BGTextArea(int rows, int columns) {
		super(rows, columns);
		setup();
		init();
	}

	/**
	 * Конструктор компонента
	 *
	 * @param text текст компонента
	 * @param rows количество рядов
	 * @param columns количество столбцов
	 */
	public BGTextArea(String text, int rows, int columns) {
		// The text is set only after setup and init so the undo history set up by init is cleared
		// by setText.
		super(rows, columns);
		setup();
		init();
		setText(text);
	}

	private void init() {
		undoManager.setActionUndoAndRedo(this);
	}

	/**
	 * Настраивает перенос строк, отступы и слушатель фокуса
	 */
	private void setup() {
		setWrapStyleWord(true);
		setLineWrap(true);
		setMargin(new Insets(3, 3, 3, 3));
		// Captured once here and restored whenever the hint is removed, so later font or colour
		// changes made while the hint shows are lost.
		baseFont = getFont();
		baseColor = getForeground();
		
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (emptyTextFlag) {
					emptyTextFlag = false;
					updateEmptyText();
				}

				super.focusGained(e);
			}

			@Override
			public void focusLost(FocusEvent e) {
				String txt = getText();
				
				// The hint reappears only if the field was left empty and a non-blank hint exists.
				if (txt == null || txt.isEmpty()) {
					if (Utils.notBlankString(helpText)) {
						emptyTextFlag = true;
						updateEmptyText();
					} else {
						emptyTextFlag = false;
					}
				} else {
					emptyTextFlag = false;
				}

				super.focusLost(e);
			}
			});
	}

	@Override
	public Dimension getMinimumSize() {
		
		Dimension size = super.getMinimumSize();
		int columns = getColumns();
		Insets insets = getInsets();
   	
		if (columns != 0) {
            // Minimum size is forced to the declared rows and columns plus insets, for example 10
            // columns of width 7 with 3 px margins give 76 px.
            size.width = columns * getColumnWidth() + insets.left + insets.right;
        }
        int rows = getRows();
        if (rows != 0) {
            size.height = rows * getRowHeight() + insets.top + insets.bottom;
        }
        return size;
	}

	@Override
	public String getText() {

		String text = "";
		// Hides the hint so callers never read it as content.
		if (!emptyTextFlag) {
			text = super.getText();
		}
		
		return text;
	}

	@Override
	public void append(String text) {

		if ((text == null) || text.isEmpty()) {
			return;
		}

		// Clears the hint first, otherwise the appended text would be joined to the hint and keep
		// its grey italic style.
		if (emptyTextFlag) {
			emptyTextFlag = false;
			updateEmptyText();
		}

		super.append(text);
	}

	/**
	 * Устанавливает текст, который будет отображаться в поле,
	 * пока поле не получит фокус
	 *
	 * @param helpText - текст подсказка.
	 */
	public void setEmptyText(String helpText) {

		// An empty hint turns the hint off but keeps the previously stored helpText.
		if ((helpText == null) || helpText.isEmpty()) {
			emptyTextFlag = false;
		} else {
			emptyTextFlag = true;
			this.helpText  = helpText;
		}
		updateEmptyText();
	}

	/**
	 * Если <em><strong>emptyTextFlag</strong></em> равен <em><strong>true</strong></em>,
	 * то в компонент записывается текст
	 * содержащийся в <em><strong>helpText</strong></em><br>
	 *
	 * Если <em><strong>emptyTextFlag</strong></em> равен <em><strong>false</strong></em>,
	 * то компонент очищается и восстанавливаются исходные шрифт и цвет
	 */
	private void updateEmptyText() {
		if (emptyTextFlag) {
			setFont(getFont().deriveFont(Font.ITALIC));
            setForeground(Color.GRAY);
			// setText also discards undo history, so showing or hiding the hint cannot be undone.
			setText(helpText);
		} else {
			setText("");
			setFont(baseFont);
			setForeground(baseColor);
		}
	}

	/**
	 * Переопределен стандартный метод setText(), чтобы очищать undoManager после изменения текста
	 * 
	 * @param text - текст
	 */
	@Override
	public void setText(String text) {
        super.setText(text);
        // Every programmatic text change resets undo so undo never steps back into earlier content
        // or the hint.
        undoManager.discardAllEdits();
	}

	/**
	 * Устанавливает указанный текст в поле ввода, как текст-подсказку
	 *
	 * @param aHelpText текст подказка
	 */
	public void setPromptText(final String aHelpText) {
		
		setPromptText(aHelpText, true, true);
	}

    /**
     * Устанавливает указанный текст в поле ввода, как текст-подсказку
     *
     * @param aHelpText текст подказка
     */
    public void setPromptText(final String aHelpText, final boolean clearText, final boolean emptyTextFlag) {
        // Each call adds another pair of listeners; calling it more than once stacks them.
        this.emptyTextFlag = emptyTextFlag;

        setFont(getFont().deriveFont(Font.ITALIC));
        setForeground(Color.GRAY);
        setText(aHelpText);

        // слушатель получения фокуса, при котором отображаемый текст
        // меняется на обычный, при условии что до этого установлен подсказочный текст
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (!doNotShowHelpText && isEnabled() && isEditable()) {
                    if (emptyTextFlag) {
                    	setText("");
                    } else {
                    	// The flag is lowered briefly so getText returns the real content length
                    	// for the selection, then restored.
                    	boolean old = BGTextArea.this.emptyTextFlag;
                    	BGTextArea.this.emptyTextFlag = false;
                    	setSelectionStart(0);
                    	setSelectionEnd(getText().length());
                    	BGTextArea.this.emptyTextFlag = old;
                    }
                    setFont(baseFont);
                    setForeground(baseColor);
                }
            }

            public void focusLost(FocusEvent e) {
                if (!doNotShowHelpText && isEnabled() && isEditable()) {
                    BGTextArea.this.emptyTextFlag = emptyTextFlag;
                    setFont(getFont().deriveFont(Font.ITALIC));
                    setForeground(Color.GRAY);
                    setText(aHelpText);
                }
            }
        });

        // слушатель изменения положения каретки в поле ввода
        addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                if (isEnabled() && isEditable()) {
                    // проверка текста на повторное появление в нем выше
                    // указанного текста-подсказки
                    if (!BGTextArea.super.getText().equals("")
                            && !BGTextArea.super.getText().equals(aHelpText)) {

                        setFont(baseFont);
                        setForeground(baseColor);
                        BGTextArea.this.emptyTextFlag = false;
                        doNotShowHelpText = true;
                    } else {
                        doNotShowHelpText = false;
                        BGTextArea.this.emptyTextFlag = emptyTextFlag;
                    }
                }
            }
        });
	}
}
