/*
 * Label in a bold font scaled from the default size, by 1.35 unless a factor is given; a 12-point
 * font becomes 16.2.
 */
package ru.seltevo.common.client;

import java.awt.Font;

import javax.swing.JLabel;

public class BGTitleLabel extends JLabel {

    public BGTitleLabel(String title) {
        this(title, 1.35f);
    }

    public BGTitleLabel(String title, float scale) {
        super(title);

        setFont(getFont().deriveFont(Font.BOLD).deriveFont(getFont().getSize() * scale));
    }
}
