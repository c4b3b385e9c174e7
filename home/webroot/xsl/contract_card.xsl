<?xml version="1.0" encoding="UTF-8"?>
<!-- A contract card (setting contractcard.N=contract_card.xsl:<title>) as XSL-FO, made into PDF: the contract's fields and its parameters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:template match="/">
		<fo:root font-family="DejaVu Sans, sans-serif" font-size="10pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="15mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="A4">
				<fo:flow flow-name="xsl-region-body">
					<xsl:for-each select="card/contract">
						<fo:block font-size="14pt" space-after="5mm">Договор <xsl:value-of select="@title"/></fo:block>
						<fo:block>Комментарий: <xsl:value-of select="@comment"/></fo:block>
						<fo:block>Период: <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></fo:block>
						<xsl:for-each select="parameters/parameter">
							<fo:block><xsl:value-of select="@title"/>: <xsl:value-of select="@value"/></fo:block>
						</xsl:for-each>
					</xsl:for-each>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>
