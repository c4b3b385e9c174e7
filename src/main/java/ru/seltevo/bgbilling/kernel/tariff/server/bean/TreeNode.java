/*
 * Package-private holder for one tree node: parent link, type, data, position and id.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

class TreeNode
{
    int parentNodeId;
    String type;
    String data;
    int pos;
    int id;
}
