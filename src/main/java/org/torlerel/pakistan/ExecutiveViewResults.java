/*
 * Pairs one constituency with its list of candidate entries. ExecutiveFragment's task builds one
 * from each object-and-array pair in the server reply, and ExecutiveViewListAdapter reads it for
 * one list row.
 */
package org.torlerel.pakistan;

import java.util.ArrayList;

public class ExecutiveViewResults {

    public ConstituencyDTO constituencyDTO;
    public ArrayList<ExecutiveViewDTO> viewResults;

    public ConstituencyDTO getConstituencyDTO() {
        return constituencyDTO;
    }

    public void setConstituencyDTO(ConstituencyDTO constituencyDTO) {
        this.constituencyDTO = constituencyDTO;
    }

    public ArrayList<ExecutiveViewDTO> getViewResults() {
        return viewResults;
    }

    public void setViewResults(ArrayList<ExecutiveViewDTO> viewResults) {
        this.viewResults = viewResults;
    }

    public ExecutiveViewResults(ConstituencyDTO constituencyDTO,ArrayList<ExecutiveViewDTO> data){
        this.constituencyDTO = constituencyDTO;
        this.viewResults = data;
    }
}
