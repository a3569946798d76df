/*
 * Mutable holder for dashboard figures: a total count, a count for each sex and the two matching
 * percentages. Every field is filled by the all-arguments constructor and can be replaced through
 * its setter, while the getters expose the values for serialization.
 */
package br.com.ralrarel.apia.DTOs;

public class DashboardDTO {
    private long totalDizimistas;
    private long totalMasculino;
    private long totalFeminino;
    /**
     * Percentages are stored exactly as given. Nothing in this class derives them from the counts
     * or checks that they agree, so keeping them consistent is up to whoever builds the object.
     */
    private double percentualMasculino;
    private double percentualFeminino;

    public DashboardDTO(long totalDizimistas, long totalMasculino, long totalFeminino, double percentualMasculino, double percentualFeminino) {
        this.totalDizimistas = totalDizimistas;
        this.totalMasculino = totalMasculino;
        this.totalFeminino = totalFeminino;
        this.percentualMasculino = percentualMasculino;
        this.percentualFeminino = percentualFeminino;
    }

    public long getTotalDizimistas() {
        return totalDizimistas;
    }

    public void setTotalDizimistas(long totalDizimistas) {
        this.totalDizimistas = totalDizimistas;
    }

    public long getTotalMasculino() {
        return totalMasculino;
    }

    public void setTotalMasculino(long totalMasculino) {
        this.totalMasculino = totalMasculino;
    }

    public long getTotalFeminino() {
        return totalFeminino;
    }

    public void setTotalFeminino(long totalFeminino) {
        this.totalFeminino = totalFeminino;
    }

    public double getPercentualMasculino() {
        return percentualMasculino;
    }

    public void setPercentualMasculino(double percentualMasculino) {
        this.percentualMasculino = percentualMasculino;
    }

    public double getPercentualFeminino() {
        return percentualFeminino;
    }

    public void setPercentualFeminino(double percentualFeminino) {
        this.percentualFeminino = percentualFeminino;
    }
}
