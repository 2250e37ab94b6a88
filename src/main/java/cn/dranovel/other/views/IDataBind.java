/*
 * Binding contract for reusable views: bind or release a model, and track cell and data positions.
 */
package cn.dranovel.other.views;

public interface IDataBind<Model> {
    void bind(Model dataModel);

    void unbind();

    void setCellPosition(int pos);
    int getCellPosition();

    void setDataPosition(int pos);
    int getDataPosition();

}
