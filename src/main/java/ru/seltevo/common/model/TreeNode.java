package ru.seltevo.common.model;

import java.util.List;

/**
 * Интерфейс для объектов, образующих древовидную структуру.
 */
public interface TreeNode<N> {
    /**
     * Возвращает дочерние элементы
     * @return дочерние элементы
     */
    public List<N> getChildren();
}
