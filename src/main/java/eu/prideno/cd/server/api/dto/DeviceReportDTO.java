package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A report made on the device, with its file.
 */
public class DeviceReportDTO {

    int reportId;
    String transaction;
    String service;
    String type;
    String name;
    String path;
    String saveResult;
    String printResult;
    String printer;
    DateTime created;
    /**
     * The report file, Base64 encoded; null when the file is missing.
     */
    String data;

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSaveResult(String saveResult) {
        this.saveResult = saveResult;
    }

    public void setPrintResult(String printResult) {
        this.printResult = printResult;
    }

    public void setPrinter(String printer) {
        this.printer = printer;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setData(String data) {
        this.data = data;
    }
}
