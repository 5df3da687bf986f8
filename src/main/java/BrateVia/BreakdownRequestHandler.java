package BrateVia;

/** InsightsReportRequest under the name FacebookAdsQuery uses for breakdown reports. */
public class BreakdownRequestHandler extends InsightsReportRequest
{
}
