/** Stand-in for the platform's flip pager of PC grids: the page size of a grid (all rows are shown on one page). */
package site.diteng.common.my.forms.ui;

public class FlipMutiPage {
    private int pageSize = 100;

    public int getPageSize() {
        return pageSize;
    }

    public FlipMutiPage setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
