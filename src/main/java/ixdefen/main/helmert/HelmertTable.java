/*
 * Shows the Helmert point pairs of a HelmertData in a single-selection, non-editable table backed
 * by HelmertTableModel. Each settled row choice is forwarded to
 * HelmertOperatePanel.processRowSelection. setHelmertData cancels any edit and clears the
 * selection before it swaps the model's data, and fireUpdated asks the model for a full refresh.
 */
package ixdefen.main.helmert;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import ixdefen.file.helmert.HelmertData;
import ixdefen.main.AppMediator;
import ixdefen.util.Chk;

/**
* The HelmertTable class.
*/
public class HelmertTable extends JTable
{
  /** Panel notified of row selection. */
  private HelmertOperatePanel helmertOperatePanel;

  /** helmertTableModel is a HelmertTableModel object. */
  private HelmertTableModel   helmertTableModel;

  /** appMediator is a AppMediator object. */
  private AppMediator         appMediator;

  /**
   * Constructor.
   */
  public HelmertTable(
    HelmertOperatePanel helmertOperatePanel,
    AppMediator         appMediator
  ){
    // Model
    this.helmertOperatePanel       = helmertOperatePanel;
    helmertTableModel              = new HelmertTableModel(appMediator);

    this.setModel(helmertTableModel);
    this.appMediator               = appMediator;
    // An exception from jbInit is only printed; initialize still runs, so selection handling is
    // set up either way.
    try           {
      jbInit();

    }
    catch (Exception e)            {
      e.printStackTrace();

    }

    initialize();

  }

  /**
   * The jbInit method.
   */
  private void jbInit()
    throws Exception
  {
    this.setDoubleBuffered(true);

    this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Enabling cell selection and then disallowing column selection leaves whole rows as the
    // selectable unit.
    this.setCellSelectionEnabled(true);
    this.setColumnSelectionAllowed(false);

    this.addMouseListener(
      new java.awt.event.MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          this_mouseReleased(e);
        }
      });
  }

  /**
   * The initialize method.
   */
  private void initialize()
  {
    // Selection
    ListSelectionModel lsm = getSelectionModel();
    // Single selection means getSelectedRow names the one pair to forward.
    lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    lsm.addListSelectionListener(new TmpListSelectionListner());

  }

  public void setHelmertData(
    HelmertData helmertData,
    int         oldRowCount
  ){
    // A running editor is cancelled because its row may no longer exist once the model's row count
    // changes.
    if (isEditing())             {
      getCellEditor().cancelCellEditing();

    }

    // Clearing first fires a selection event with no selected row, which processRowSelection
    // ignores, so the panel is never told about a row from the old data.
    clearSelection();
    helmertTableModel.setHelmertData(helmertData, oldRowCount);

  }

  /**
   * The initColumnWidth method.
   */
  private void initColumnWidth(
    int column,
    int width
  ){
    // getColumn finds the column by its header value; a width of zero or less leaves the current
    // preferred width in place.
    TableColumn tableColumn
      = getColumn(getColumnName(column));
    if (width > 0)
    {
      tableColumn.setPreferredWidth(width);
    }
  }

  /**
   * The processRowSelection method.
   */
  private void processRowSelection()
  {
    getSelectedColumn();
    int row                        = getSelectedRow();

    // getSelectedRow returns -1 when nothing is selected, as after clearSelection, and in that
    // case nothing is forwarded.
    if (row < 0)                   return;

    Chk.wrt("HelmertTable::processRowSelection row=" + row);
    helmertOperatePanel.processRowSelection(row);
  }

  /** Mouse release handler. */
  void this_mouseReleased(MouseEvent e)
  {
    e.isPopupTrigger();
  }

  HelmertTableModel getHelmertTableModel(){
    return helmertTableModel;
  }

  void fireUpdated()
  {
    helmertTableModel.fireUpdated();
  }

  /**
   * The TmpListSelectionListner class.
   */
  class TmpListSelectionListner
    implements ListSelectionListener
  {
    public void valueChanged(
      ListSelectionEvent e
    ){
      // Only final, non-adjusting events reach processRowSelection. Events flagged as still
      // adjusting are ignored.
      if (!e.getValueIsAdjusting())
      {
        processRowSelection();
      }
    }
  }
}
